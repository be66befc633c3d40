/*
 * Wraps a fixed string as a source that can be opened once at a time; each open builds a fresh
 * CharArraySource over a copy of its chars, and reset closes it so it can be opened again.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

class StringBackedSource extends SourceBase{
	String text;
	boolean reversed;
	public boolean isReversed() {
		return reversed;
	}
	StringBackedSource(String text,boolean reversed) {
		this.text=text;
		this.reversed=reversed;
	}
	@Override
	public void reset() throws XmlException {
		opened=false;
		source.close();
	}
	@Override
	public void open() throws XmlException {
		if(opened)throw new XmlException(2, "2", null);	
		source=new CharArraySource(text.toCharArray());
		opened=true;
	}
	

}

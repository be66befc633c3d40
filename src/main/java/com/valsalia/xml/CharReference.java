package com.valsalia.xml;

import java.sql.SQLException;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.Renderable;
import com.valsalia.global.SqlVisitor;

/**
 * a character reference node, written in the form &amp;#x...;
 */
public class CharReference extends TextNode implements Renderable
{
	/**
	 * @param s referenced text
	 */
	public CharReference(String s)
	{
		super(s);
	}
	
	/**
	 * write text as hexadecimal character reference, nothing if text is null.
	 */
	public void render(SqlVisitor sqlVisitor,CharStringBuilder cb,String encoding)
		throws SQLException
	{
		// Null text writes nothing, and no pending output is emitted.
		if (text == null)
			return;
		
		int radix = 16;
		cb.appendString("&#x");
        // The text's character codes are written in base 16, so "A" gives "&#x41;".
        XmlUtils.appendCharCodes(cb,text,radix);  
		cb.appendString(";");
        XmlUtils.emitIfPresent(sqlVisitor,cb, encoding);
	}
}

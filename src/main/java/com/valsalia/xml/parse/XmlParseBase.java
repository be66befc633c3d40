/*
 * Holds shared parser state: an input storage object, an EncodingStreamReader opened over it, a
 * stack of StaticContext scopes and a lazily created FullTextOptions notice. The constructor opens
 * a wrapped storage when none is supplied. openReader must run before getReader returns a reader,
 * and it adopts the charset the reader settled on.
 */
package com.valsalia.xml.parse;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.xml.DoctypeNode;
import com.valsalia.xml.FullTextOptions;
import com.valsalia.xml.StaticContext;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlException;

import java.sql.SQLException;

public class XmlParseBase{
	protected boolean opened=false;
	public boolean isOpen() {
		return opened;
	}
	public boolean isSeekable() {
		return true;
	}
	public StaticContext getSavedState() {
		return stateStack;
	}
	protected EncodingStreamReader reader=null;
	private StaticContext stateStack;
	private ObjectStack stateStackPool;
	/**
	 * Each push creates a child of the current context and parks the current one in a pool stack,
	 * which is created on first use.
	 */
	public StaticContext pushState(){
		StaticContext  s=new StaticContext(stateStack);
		if (stateStack!= null){
			if(stateStackPool==null)stateStackPool=new ObjectStack();
			stateStackPool.push(stateStack);
		}
		stateStack=s;
		return stateStack;
	}
	private void popState(){
		if(stateStack==null)return;
		if(stateStackPool!=null)
			stateStack=(StaticContext)stateStackPool.pop();
	}
	public DataSource getReader(){
		return reader;
	}
	protected AbstractFile pool;
	protected StorageConfig bufferPool;
	public String getEncodingName() {
		return encodingName;
	}
	ObjectList stateList;
	DoctypeNode doctype;
	ObjectList nodeList; 
	XmlElement contextElement;
	ObjectList attributeList;
	public XmlElement getContext(String qname) {
		return contextElement;
	}
	public void setContextHandler(XmlElement x){
		
	}
	private String encodingName;
	private RandomAccessStorage streamPool;
	public XmlParseBase(AbstractFile pool,RandomAccessStorage streamPool, StorageConfig poolConfig,String encoding) throws XmlException{
		this.pool=pool;
		this.bufferPool=poolConfig;
		this.encodingName=encoding;
		if(streamPool==null){
	        try {
				this.streamPool= DbFileOps.openWrapped(pool,6,4096, poolConfig);
			} catch (SQLException e) {
	            throw new XmlException(2, "8", e.getMessage());
			}
		}else {
			this.streamPool=streamPool;
		}
	};
	private FullTextOptions pendingNotice;
	/**
	 * Only closes when a reader has been opened.
	 */
	public void closeReader() throws XmlException{
		if(opened){
			reader.close();
			reader=null;
			opened=false;
		}
	}
	public void openReader() throws XmlException {
		reader=new EncodingStreamReader(false, streamPool, encodingName);
		opened=true;
		// The reader may override the given name from a BOM or declaration, and the base then
		// reports the reader's choice.
		if(reader.getEncoding()!=null && !reader.getEncoding().equalsIgnoreCase(encodingName) ){
			encodingName= reader.getEncoding();
		}
	}
	public FullTextOptions getPendingNotice() {
		if (pendingNotice == null) {
			pendingNotice = new FullTextOptions();
		}
		return pendingNotice;
	}
	/**
	 * Returns the pending notice, possibly null, and clears it so the next getPendingNotice starts
	 * fresh.
	 */
	public FullTextOptions takePendingNotice() {
		try {
			return pendingNotice;
		} finally {
			pendingNotice = null;
		}
	}
}

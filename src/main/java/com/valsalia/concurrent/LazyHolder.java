/*
 * Holds a value that can be moved out of memory into a CachedRecordFile and reloaded on demand.
 * reset() appends the value once and then drops it, while snapshot() reads it back by its offset
 * key. Double-checked locking on the instance keeps concurrent reset and snapshot from racing.
 * Java serialization writes the loaded value and, on reading, restores it in memory with no key.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

import com.valsalia.global.TypeConverter;

class LazyHolder implements Pooled,Serializable{
	private static final long VERSION = 1L;
	transient private Object value;
	transient private boolean stored;
	transient private CachedRecordFile store;
	transient private long key = -1;
	protected LazyHolder(Object value,CachedRecordFile store){
		this.value = value;
		this.store = store;
	}
	@Override
	public void reset(){
		if(!stored){
			synchronized(this){
				if(!stored){
					// A negative key means the value was never appended; once a key exists, later
					// resets just drop the in-memory value without writing it again.
					if(key < 0){
						try{
							key = store.append(value);
							stored = true;
							value = null;
						}catch(SQLException ex){
							// On a failed append the value stays in memory and stored stays false,
							// so a later reset retries.
							System.out.println(ex);
						}
					}else{
						stored = true;
						value = null;
					}
				}
			}
		}
	}
	@Override
	public Object snapshot(){
		Object r = value;
		if(r == null){
			synchronized(this){
				r = value;
				// Reloads only when the value was moved out; stored is cleared but the key is kept
				// for the next reset.
				if(stored){
					try{
						r = value = store.readObjectAtOffset(key);
						stored = false;
					}catch(SQLException ex){
						throw new IllegalStateException(ex);
					}
				}
			}
		}
		return r;
	}
	synchronized private void writeValue(ObjectOutputStream out) throws IOException{
		snapshot();
		out.writeObject(value);
	}
	synchronized private void readValue(ObjectInputStream in) throws IOException,ClassNotFoundException{
		value = in.readObject();
		key = -1;
	}
	private void writeObject(ObjectOutputStream out) throws IOException{
		writeValue(out);
	}
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException{
		readValue(in);
	}
	@Override
	public boolean equals(Object obj){
		if(this == obj)return true;
		// A moved-out value is reloaded just for the comparison and moved out again afterwards, so
		// equals does not change where the value lives.
		if(stored){
			try{
				return TypeConverter.valuesEqual(snapshot(),obj,false);
			}finally{
				reset();
			}
		}else return TypeConverter.valuesEqual(value,obj,false);
	}
}

/*
 * Client for a FileProxy service that performs file operations over one socket. The constructor
 * runs a handshake: it sends a header string and expects the same string back within eight
 * seconds. Each request after that is one command byte, then fixed-order arguments (big items are
 * length-prefixed), a flush, and a blocking read of the reply. Every request and response shares
 * one 1024-byte scratch buffer and a single stream pair, so the request methods are synchronized
 * to keep one exchange on the wire at a time.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.ByteUtil;

public class FileProxyConnection{
	private static final String HEADER = "FileProxy Connection1.0";
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Scratch space for encoding and decoding; it is overwritten on every call and is only large
	 * enough for strings up to 1024 bytes.
	 */
	private byte buffer[] = new byte[BUFFER_SIZE];
	private Socket socket;
	private InputStream input;
	private OutputStream output;

	private void readFully(byte[] buffer,int ofs,int len) throws IOException{
		if(len>0){
			int re;
			// A zero-byte read keeps looping and a negative result (end of stream) stops it; for
			// example, len 8 read as 3 then 5 leaves len 0 and returns normally.
			while((re = input.read(buffer,ofs,len))>=0){
				if(re>0){
					len-=re;
					ofs+=re;
					if(len<=0)break;
				}
			}
			// Stream ended before the promised bytes arrived, so the reply is treated as broken.
			if(len>0){
				throw new IOException("Failed to get response message from FileProxy.");
			}
		}
	}

	private void writeByte(byte b) throws IOException{
		buffer[0] = b;
		output.write(buffer,0,1);
	}

	private void writeInt(int i) throws IOException{
		ByteUtil.writeInt(i,buffer,0,4);
		output.write(buffer,0,4);
	}

	private void writeLong(long l) throws IOException{
		ByteUtil.writeLong(l,buffer,0,8);
		output.write(buffer,0,8);
	}

	private void writeBytes(byte[] b,int ofs,int len) throws IOException{
		writeInt(len);
		output.write(b,ofs,len);
	}

	private void writeString(String s) throws IOException{
		// Strings travel as a 4-byte length followed by ISO-8859-1 bytes, one byte per character.
		byte[] bytes = ByteStringCodec.encode(s,"ISO8859_1");
		writeBytes(bytes,0,bytes.length);
	}

	private void writeBoolean(boolean b) throws IOException{
		writeByte((byte)(b?1:0));
	}

	private void flush() throws IOException{
		output.flush();
	}

	private int readInt() throws IOException{
		readFully(buffer,0,4);
		// Counts are decoded as unsigned and then narrowed to int.
		return ByteUtil.readUnsigned(buffer,0,4);
	}

	private long readLong() throws IOException{
		readFully(buffer,0,8);
		return ByteUtil.readLong(buffer,0,8);
	}

	private boolean readBoolean() throws IOException{
		readFully(buffer,0,1);
		return buffer[0] != 0;
	}

	private String readString() throws IOException{
		int cnt = readInt();
		// Reuses the scratch buffer when the string fits and allocates only for longer replies.
		byte[] bytes = cnt > buffer.length ? new byte[cnt] : buffer;
		readFully(bytes,0,cnt);
		return ByteStringCodec.decode(bytes,0,cnt,"ISO8859_1");
	}

	public boolean isClosed(){
		return socket == null;
	}

	public FileProxyConnection(String host,int port) throws IOException{
		try{
			socket = new Socket(host,port);
		}catch(UnknownHostException ex){
			throw new IOException(ex.getMessage());
		}
		try{
			input = socket.getInputStream();
			output = socket.getOutputStream();
			// The timeout applies only to the handshake; it is reset to 0 afterwards, so later
			// replies are awaited without limit.
			socket.setSoTimeout(8000); // 8 second
			writeString(HEADER);
			flush();
			// The proxy must echo the exact header, otherwise the port is assumed to run some
			// other service.
			if(!HEADER.equals(readString())){
				throw new IOException("Failed to find out " + HEADER + " service on port " + port + "of " + host + ".");
			}
			socket.setSoTimeout(0);
		}catch(IOException ex){
			// Closes the socket on any handshake failure before rethrowing, so a failed
			// constructor leaves no open connection.
			try{
				socket.close();
			}catch(IOException e){
			}
			throw ex;
		}
	}

	synchronized public void close() throws IOException{
		if(socket != null){
			try{
				// Tells the proxy to drop the whole connection; the finally block clears the
				// streams and socket even if sending fails, so isClosed() becomes true either way.
				writeByte((byte)'C');// close connection
				flush();
			}finally{
				output = null;
				input = null;
				socket.close();
				socket = null;
			}
		}
	}

	synchronized protected boolean releaseHandle(long handle) throws IOException{
		writeByte((byte)'c'); // release file handle
		writeLong(handle);
		flush();
		return readBoolean();
	}

	synchronized protected long open(String path,int usageFlag) throws IOException{
		writeByte((byte)'O'); // open file
		writeString(path);
		writeInt(usageFlag);
		flush();
		return readLong();
	}

	synchronized public int queryPathType(File path){
		// Returns 4 both when the connection is closed and when the exchange fails, so callers
		// cannot tell these apart from a real answer of 4.
		if(isClosed())return 4;
		try{
			writeByte((byte)'G'); // get file attribute
			writeString(path.getAbsolutePath());
			flush();
			return readInt();
		}catch(IOException ex){
			return 4;
		}
	}

	synchronized protected boolean seek(long handle,long offset) throws IOException{
		writeByte((byte)'S'); // seek
		writeLong(handle);
		writeLong(offset);
		flush();
		return readBoolean();
	}

	synchronized protected boolean setLength(long handle,long length) throws IOException{
		writeByte((byte)'s'); // set length
		writeLong(handle);
		writeLong(length);
		flush();
		return readBoolean();
	}

	synchronized protected int readBytes(long handle,byte[] buffer,int offset,int length) throws IOException{
		writeByte((byte)'R'); // read
		writeLong(handle);
		writeInt(length);
		flush();
		int actualRead = readInt();
		// A count larger than requested would overrun the caller's range, so it is rejected as a
		// broken reply.
		if(actualRead > length){
			throw new IOException("Failed to get response message from FileProxy.");
		}
		readFully(buffer,offset,actualRead);
		return actualRead;
	}

	synchronized protected int writeAt(long handle,byte[] buffer,int offset,int length) throws IOException{
		writeByte((byte)'W'); // write
		writeLong(handle);
		writeBytes(buffer,offset,length);
		flush();
		// The reply is the number of bytes the proxy actually wrote.
		return readInt();
	}

	synchronized protected long getLength(long handle) throws IOException{
		writeByte((byte)'L'); // get file length
		writeLong(handle);
		flush();
		return readLong();
	}

	synchronized protected boolean tryLock(long handle,long offset,long length,boolean exclusive) throws IOException{
		writeByte((byte)'T'); // try lock
		writeLong(handle);
		writeLong(offset);
		writeLong(length);
		writeBoolean(exclusive);
		flush();
		return readBoolean();
	}

	synchronized protected boolean lock(long handle,long offset,long length) throws IOException{
		// Sends offset and length only, with no shared/exclusive flag, unlike tryLock.
		writeByte((byte)'U');
		writeLong(handle);
		writeLong(offset);
		writeLong(length);
		flush();
		return readBoolean();
	}

}

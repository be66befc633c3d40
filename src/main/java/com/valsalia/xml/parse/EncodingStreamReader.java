/*
 * Turns bytes from a FileIO into decoded chars. It picks the charset from a given name, a
 * byte-order mark or signature, or the text's own XML declaration. The constructor reads up to 256
 * bytes at offset 0, picks a ByteDecoder, leniently decodes the start to scan the declaration, and
 * may switch decoders. After that, read and readAt serve chars from one decoded window (buffer)
 * and refill it from the byte offset that matches the requested char position. For decoders whose
 * units vary in size, four parallel lists map byte ranges to char ranges so a char position can be
 * turned back into a byte offset; translate2offset and cacheSegment keep them up to date.
 */
package com.valsalia.xml.parse;

import com.valsalia.concurrent.FileIO;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteStringCodec;
import com.valsalia.global.FlagSet;
import com.valsalia.global.LongList;
import com.valsalia.xml.XmlException;

import java.sql.SQLException;

public final class EncodingStreamReader implements DataSource{
	/**
	 * Charset name in use; it can be replaced after the declaration scan in the constructor.
	 */
	private String encoding;
	private ByteDecoder decoder;
	/**
	 * Byte-order mark or signature bytes found by detectEncoding; its length is skipped before the
	 * first decode.
	 */
	private byte[] bom;
	@Override
	public String getEncoding() {
		return encoding;
	}
	/**
	 * attrEnc, when non-null, is used instead of detection, except that a declared encoding
	 * differing from it wins.
	 */
	public EncodingStreamReader(boolean textdecl, FileIO stream, String attrEnc) throws XmlException {
		source = stream;
		try{
			int n=stream.readAt( 0, prefetch, 0, 0x100);
			if(n>=4){
				if(attrEnc!=null){
					attrEnc = XmlDocumentParser.resolveCharsetName(attrEnc);
					encoding=attrEnc;
					// "Unicode" names only a family: the BOM picks the byte order, and anything
					// but UTF-16LE falls back to UTF-16BE.
					if(encoding.equals("Unicode")){
						encoding=detectEncoding(prefetch);
						if(encoding==null || !encoding.equals("UTF-16LE"))encoding="UTF-16BE";
					}
				}else{
					encoding=detectEncoding(prefetch);
					if(encoding==null)encoding="UTF-8";
				}
			}
			decoder=DecoderFactory.getDecoder(encoding);
			// footstep starts after the BOM so decoding begins at the first text byte, and
			// bufferOffset 0 makes buffer[0] char position 0.
			int bomlen=(bom==null?0:bom.length);
			bufferOffset=0;
			footstep=bomlen;
			if(n<7)throw new XmlException(2, "8", "missed data");
			// Lenient decoding of at most 128 chars stops instead of throwing on bad input; with
			// Utf16Decoder it also stops right after the first '>'. size receives bytes consumed
			// and chars produced, and this window is where later reads start.
			decoder.decodeLenient( prefetch, bomlen, n-bomlen, buffer, 0, 128, size);
			String declared=null;
			if(textdecl){
				XmlDeclScanner x=new XmlDeclScanner(buffer,0,size[1]);
				if(x.kind()==1){
					declared=XmlDocumentParser.resolveCharsetName(x.parsed.encoding);
				}
			}else{
				XmlDeclScanner x=new XmlDeclScanner(buffer,0,size[1]);
				if(x.kind()==1){
					declared=XmlDocumentParser.resolveCharsetName(x.parsed.encoding);
				}
			}
			// attrEnc here is the resolved name, so when it is null any declared charset replaces
			// the detected one.
			if(declared!=null && !declared.equals(attrEnc)){
				encoding=declared;
				decoder=DecoderFactory.getDecoder(encoding);
			}
			// Only variable-width decoders get the byte/char index; for fixed-width ones the lists
			// stay null, and read and readAt test that to pick their refill path. The lenient
			// prefix becomes the first segment.
			if(decoder.getMaxUnitSize()!=decoder.getUnitSize()){
				pos2offset=new LongList(16);
				buff2len=new FlagSet(16);
				offset2cpos=new LongList(16);
				offset2len=new FlagSet(16);
				cacheSegment( bomlen, size[0], size[1]);
			}
		} catch (SQLException e) {
            throw new XmlException(2, "8", e.getMessage());
		}
	}
	/**
	 * A BOM is tried first; otherwise the leading bytes are compared with each signature in order.
	 * Only a match on the last signature also records it as bom so it is skipped. Returns null
	 * when nothing matches.
	 */
	private String detectEncoding(byte variable[]) {
		int i = ByteStringCodec.indexOfBom(variable);
		if(i>=0){
			bom=ByteStringCodec.bomBytes(i);
			return ByteStringCodec.bomEncoding(i);
		}
		for(i=0;i<XmlDocumentParser.encodingSignatures.length;i++){
			byte[] sig=XmlDocumentParser.encodingSignatures[i];
			if(variable.length>=sig.length){
				if(ArrayUtil.compareBytes(variable,0,sig.length,sig)==0){
					if(i==XmlDocumentParser.encodingSignatures.length-1)bom=sig;
					return XmlDocumentParser.signatureEncodings[i];
				}
			}
        }
		return null;
	}
	private FileIO source;
	private byte[] prefetch = new byte[2048];
	private char[] buffer = new char[2048];
	/**
	 * [0] bytes consumed and [1] chars produced by the last decode into buffer.
	 */
	private int[] size = new int[2];
	/**
	 * Byte offset in source where the current buffer's decoding started.
	 */
	private long footstep;
	/**
	 * Char position of buffer[0]; the window covers [bufferOffset, bufferOffset+size[1]).
	 */
	private long bufferOffset;
	/**
	 * Char position of the next sequential read; only read and skip change it.
	 */
	private long position;
	@Override
	public void close() throws XmlException {
		if(source!=null)
			try {
				source.close();
			} catch (SQLException e) {
	            throw new XmlException(2, "8", e.getMessage());
			}
	}
	/**
	 * Parallel lists with one entry per decoded segment, sorted by byte offset: start byte offset,
	 * byte length, start char position and char length. An entry whose byte and char lengths are
	 * equal is treated as one byte per char.
	 */
	private LongList pos2offset;
	private FlagSet buff2len;
	private LongList offset2cpos;
	private FlagSet offset2len;
	/**
	 * Index of the most recently inserted segment, tried before a binary search.
	 */
	private int cache_cursor;
	/**
	 * Scratch space for re-decoding segments; decodeCounts gets bytes consumed and chars produced,
	 * like size.
	 */
	private byte[] byteScratch = new byte[2048];
	private char[] charScratch = new char[2048];
	private int[] decodeCounts = new int[2];
	@Override
	synchronized public int read(char[] var, int off, int len) throws XmlException {
		int ret=0;
		int tail=0;
		long remain=(bufferOffset+size[1])-position;
		if(remain>0){
			long offset=position-bufferOffset;
			if(offset>=0){
				if(remain>len)remain=len;
				System.arraycopy(buffer, (int)offset, var, off, (int)remain);
				position+=remain;
				ret=(int)remain;off+=ret;len-=ret;
			}else if((offset=position+len-bufferOffset)>0 && position+len<bufferOffset+size[1]){
				tail=ret=(int)offset;
				System.arraycopy(buffer, 0, var, off+len -ret, ret);
				len-=ret;
			}
		}
		if(len>0){
			// Picks the byte offset for the refill. Continuing right after the window just adds
			// the bytes it consumed; without an index the char position is used as the byte
			// offset; otherwise the index is searched.
			if(position==bufferOffset+size[1]){
				footstep+=size[0];
				bufferOffset=position;
			}else if(pos2offset==null){
				footstep=bufferOffset=position;
			}else{
				footstep=translate2offset(position);
				bufferOffset=position;
			}
			try {
				int n=source.read(footstep,prefetch);
				if(n>=0){
					decoder.decodeStrict(prefetch, 0, n, buffer, 0, buffer.length, size);
					remain=(len<=size[1])?len:size[1];
					if(remain>0){
						System.arraycopy(buffer, 0, var, off, (int)remain);
						position+=remain;
						ret+=(int)remain;
					}
					// Chars taken from before the old window count only when the refill reached them.
					if(remain==len)position+=tail;else ret-=tail;
					// Each refill is recorded so later seeks can find this byte range.
					if(pos2offset!=null)cacheSegment( footstep, size[0], size[1]);
					return ret;
				}else{
					// At end of input the window is emptied, so the next call refills again.
					size[0] = size[1] = 0;
					if(ret!=0)return ret;
					return -1;
				}
			} catch (SQLException e) {
	            throw new XmlException(2, "8", e.getMessage());
			}
		}
		return ret;
	}
	@Override
	synchronized public int readAt(long location, char[] var, int off, int len) throws XmlException {
		int ret=0;
		int tail=0;
		long remain=(bufferOffset+size[1])-location;
		if(remain>0){
			long offset=location-bufferOffset;
			if(offset>=0){
				if(remain>len)remain=len;
				if(remain<0){
					System.out.println(location+":"+remain+":"+off+":"+offset+":"+buffer.length);
				}
				System.arraycopy(buffer, (int)offset, var, off, (int)remain);
				location+=remain;
				ret=(int)remain;off+=ret;len-=ret;
			}else if((offset=location+len-bufferOffset)>0 && location+len<bufferOffset+size[1]){
				tail=ret=(int)offset;
				System.arraycopy(buffer, 0, var, off+len -ret, ret);
				len-=ret;
			}
		}
		if(len>0){
			if(location==bufferOffset+size[1]){
				footstep+=size[0];
				bufferOffset=location;
			}else if(pos2offset==null){
				footstep=bufferOffset=location;
			}else{
				footstep=translate2offset(location);
				bufferOffset=location;
			}
			try {
				int n=source.read(footstep,prefetch);
				if(n>=0){
					decoder.decodeStrict(prefetch, 0, n, buffer, 0, buffer.length, size);
					remain=(len<=size[1])?len:size[1];
					if(remain>0){
						System.arraycopy(buffer, 0, var, off, (int)remain);
						location+=remain;
						ret+=(int)remain;
					}
					// Chars copied from the old window's head count only if the refill reached the
					// gap before them.
					if(remain<len)ret-=tail;
					if(pos2offset!=null)cacheSegment( footstep, size[0], size[1]);
					return ret;
				}else{
					size[0] = size[1] = 0;
					if(ret!=0)return ret;
					return -1;
				}
			} catch (SQLException e) {
	            throw new XmlException(2, "8", e.getMessage());
			}
		}
		return ret;
	}
	@Override
	public int skip(int n) {
		if(position<n)n=(int)position;
		position -= n;
		return n;
	}
	/**
	 * Records a decoded run: its byte offset, the bytes consumed and the chars produced.
	 */
	private void cacheSegment(long offset, int len, int len2) throws XmlException {
		// Runs that consumed no bytes add nothing.
		if(len<=0)return;
		int i,j=0;
		// Finds i, the segment the run falls in or the insertion point: the cursor segment is
		// tried first, then a binary search over start offsets, where a miss yields the first
		// start greater than offset.
		if(( cache_cursor+1<pos2offset.size() && offset>=pos2offset.get(cache_cursor) && offset< pos2offset.get(cache_cursor+1))
			||( cache_cursor+1==pos2offset.size() && offset>=pos2offset.get(cache_cursor) && offset< pos2offset.get(cache_cursor)+buff2len.get(cache_cursor)  )
		){
			i=cache_cursor;
		}else{
			i=java.util.Arrays.binarySearch( pos2offset.toArray(), 0, pos2offset.size(), offset );
			if(i<0)i=-i-1;
		}
		// j is the run's distance from the last segment's end when i is past the end, otherwise
		// from the start of segment i.
		if( i  == pos2offset.size()){
			if(i==0)j=0;
			else j=(int)(offset - pos2offset.get(i-1)-buff2len.get(i-1));
		}else{
			j=(int) (offset - pos2offset.get(i));
		}
		// A gap before an appended run: a one-byte-per-char run is stretched back over it;
		// otherwise the gap gets its own entry with equal byte and char lengths.
		if(j!=0 && i>= pos2offset.size()){
			if(len==len2){
				len=len+j;
				len2=len;
				offset-=j;
			}else{
				pos2offset.insertAt(i, offset-j);
				buff2len.insertAt(i, j);
				offset2cpos.insertAt(i, offset2cpos.size()==0?0:offset2cpos.get(i-1)+offset2len.get(i-1));
				offset2len.insertAt(i, j);
				i++;
			}
		}else{
			if(j>0){
				// The run starts inside a one-byte-per-char segment: the overlap is dropped,
				// counting one char per byte, and only what lies past the segment's end is kept.
				if(buff2len.get(i)==offset2len.get(i)){
					int rest=(int)(offset+len-(pos2offset.get(i)+buff2len.get(i)));
					if(rest<=0)return;
					offset+=len-rest;
					len2-=len-rest;
					len=rest;
					i++;
				}else if(pos2offset.get(i)+buff2len.get(i)!=offset+len){
					long head=offset-j;
					while(j>0){
						int l=j<=byteScratch.length?j:byteScratch.length;
						int d;
						try {
							d = source.readAt(head, byteScratch, 0, l);
						} catch (SQLException e) {
				            throw new XmlException(2, "8", e.getMessage());
						}
						if(d<=0)break;
						decoder.decodeStrict(byteScratch, 0, d, charScratch, 0, charScratch.length, decodeCounts);
						pos2offset.insertAt(i, head);
						buff2len.insertAt(i, decodeCounts[0]);
						offset2cpos.insertAt(i, i==0?0:offset2cpos.get(i-1)+offset2len.get(i-1));
						offset2len.insertAt(i, decodeCounts[1]);
						i++;
						j-=decodeCounts[0];
						pos2offset.set(i, head+decodeCounts[0]);
						buff2len.set(i, buff2len.get(i)-decodeCounts[0]);
						offset2cpos.set(i, offset2cpos.get(i-1)+decodeCounts[1]);
						offset2len.set(i, offset2len.get(i)-decodeCounts[1]);
						head+=decodeCounts[0];
					}
				}else{
					// The run ends exactly where segment i ends, so segment i keeps its start,
					// loses the run's bytes and chars, and the run goes after it.
					pos2offset.set(i, pos2offset.get(i));
					buff2len.set(i, buff2len.get(i)-len);
					offset2cpos.set(i, offset2cpos.get(i));
					offset2len.set(i, offset2len.get(i)-len2);
					i++;
				}
			}
			// Compares the run with the next segment: a shorter run is split off its front, an
			// equal one changes nothing, and a longer one moves past it.
			if(i< pos2offset.size()){
				int left= buff2len.get(i)-len ;
				if(left>0){
					// A one-byte-per-char segment already covers the run.
					if(buff2len.get(i)==offset2len.get(i)){
						return;//precached
					}
					pos2offset.set(i,pos2offset.get(i)+len);
					buff2len.set(i,buff2len.get(i)-len);
					offset2cpos.set(i,offset2cpos.get(i)+len2);
					offset2len.set(i,offset2len.get(i)-len2);
				}else{
					if(left==0)return;
					offset+=buff2len.get(i);
					len-=buff2len.get(i);
					len2-=offset2len.get(i);
					i++;
				}
			}
		}
		// Inserts what remains of the run, with its char start following the previous entry's end,
		// and points the cursor at it.
		if(len>0){
			pos2offset.insertAt(i,offset );
			buff2len.insertAt(i, len);
			offset2cpos.insertAt(i,  i==0?0:offset2cpos.get(i-1)+offset2len.get(i-1));
			offset2len.insertAt(i,len2 );
			cache_cursor=i;
		}
	}
	/**
	 * Maps a char position to the byte offset where its decoding starts.
	 */
	private long translate2offset(long pos) throws XmlException {
		// With an empty index the search starts at byte 0.
		long ret = 0;
		if(offset2cpos.size()>0){
			int index;
			// Locates the segment containing pos by char start, cursor first; a binary-search miss
			// steps back one entry when pos lies inside the previous segment.
			if(( cache_cursor+1<offset2cpos.size() && pos>=offset2cpos.get(cache_cursor) && pos< offset2cpos.get(cache_cursor+1))
				||( cache_cursor+1==offset2cpos.size() && pos>=offset2cpos.get(cache_cursor) && pos< offset2cpos.get(cache_cursor)+offset2len.get(cache_cursor)  )
			){
				index=cache_cursor;
			}else{
				index=java.util.Arrays.binarySearch( offset2cpos.toArray(), 0, offset2cpos.size(), pos );
				if(index<0){
					index=-index-1;
					if(index>0 && pos<offset2cpos.get(index-1)+offset2len.get(index-1))index--;
				}
			}
			int j;
			// j is how many chars into segment index pos lies, or how far past the last segment's
			// end.
			if( index  == pos2offset.size()){
				j=(int)(pos - offset2cpos.get(index-1)-offset2len.get(index-1));
			}else{
				j=(int)(pos - offset2cpos.get(index));
			}
			if(j==0)return index == pos2offset.size()?(pos2offset.get(index-1) + buff2len.get(index-1)):pos2offset.get(index);
			if(index < pos2offset.size()){
				// Equal lengths mean one byte per char, so the offset is linear.
				if(offset2len.get(index)==buff2len.get(index)){
					return pos2offset.get(index)+j;
				}else{
					// Otherwise the segment is decoded from its start, at most j chars per pass,
					// until exactly j chars have come out. Each piece is recorded, which splits
					// the segment.
					ret=pos2offset.get(index);
					int len =buff2len.get(index);
					for(;len>0;){
						int l=len <=byteScratch.length?len:byteScratch.length;
						int d;
						try {
							d = source.readAt(ret, byteScratch, 0, l);
						} catch (SQLException e) {
				            throw new XmlException(2, "8", e.getMessage());
						}
						if(d<=0)break;
						int k=j >charScratch.length? charScratch.length : j;
						decoder.decodeStrict(byteScratch, 0, d, charScratch,0, k, decodeCounts);
						if(decodeCounts[0]==0)break;
						if( j == decodeCounts[1] ||(decodeCounts[0]==decodeCounts[1] && j < decodeCounts[1])  ){
							cacheSegment(ret, decodeCounts[0],decodeCounts[1]);
							return ret + decodeCounts[0];
						}
						l= decodeCounts[0];
						len -= l;
						ret += l;
						j -= decodeCounts[1];
						cacheSegment(ret-l, decodeCounts[0],decodeCounts[1]);
					};
				}
			}else{
				// pos lies beyond the indexed range, so decoding continues from its end.
				ret = pos2offset.get(index-1) + buff2len.get(index-1);
			}
		}
		// Decodes one more block at ret, records it and searches again; each round extends the
		// index until pos is covered, and end of input returns ret. Example: one segment of bytes
		// 0..30 holding chars 0..20 and pos 25 give index 1 and j 5, so a block is read at byte
		// 30.
		int d;
		try {
			d=source.read(ret,byteScratch);
			if(d>=0){
				decoder.decodeStrict(byteScratch, 0, d, charScratch,0, charScratch.length, decodeCounts);
				cacheSegment( ret, decodeCounts[0],decodeCounts[1]);
			}else return ret;
		} catch (SQLException e) {
            throw new XmlException(2, "8", e.getMessage());
		}
		return translate2offset( pos);
	}
	
	/**
	 * Decodes len bytes starting at off, recording each run, and returns the chars produced.
	 */
	private int decode(long off, int len) throws XmlException {
		// Sums chars over chunks. It stops early if a read returns nothing or the decoder consumes
		// no bytes, so the total can cover fewer than len bytes.
		int j=0;
		for(;len>0;){
			int l=len>byteScratch.length?byteScratch.length:len;
			int d;
			try {
				d = source.readAt(off, byteScratch, 0, l);
			} catch (SQLException e) {
	            throw new XmlException(2, "8", e.getMessage());
			}
			if(d<=0)break;
			decoder.decodeStrict(byteScratch, 0, d, charScratch, 0, charScratch.length, decodeCounts);
			len -= decodeCounts[0];
			off+=decodeCounts[0];
			j+=decodeCounts[1];
			if(decodeCounts[0]==0)break;
			cacheSegment(off, decodeCounts[0],decodeCounts[1]);
		}
		return j;
	}
	
}

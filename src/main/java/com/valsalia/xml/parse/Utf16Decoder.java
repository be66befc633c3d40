/*
 * Decodes big-endian UTF-16 byte pairs into chars, keeping tab, newline, carriage return, units
 * from 0x20 up to 0xD7FF, units from 0xE000 to 0xFFFD, and surrogate pairs. The strict pass throws
 * XmlException on any other unit. The lenient pass stops there without error and also stops just
 * after the first '>'.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.XmlException;

/**
 * UTF-16 big-endian decoder that accepts only legal XML characters.
 */
public final class Utf16Decoder implements ByteDecoder {
	@Override
	public int getMaxUnitSize() {
		return 2;
	}
	@Override
	public int getUnitSize() {
		return 2;
	}

	@Override
	public void decodeStrict(byte[] src, int srcOff, int srcLen, char[] dst, int dstOff, int dstLen, int[] out) throws XmlException {
		int i = 0, j = 0;
		for(;i+1<srcLen && j<dstLen;) {
			// A surrogate pair is kept whole; one cut off at the end of the input is left for the
			// next call.
			char c = (char)(((src[srcOff + i] & 0xff) << 8) | (src[srcOff + i + 1] & 0xff));
			// Below 0x20 only tab, line feed and carriage return are allowed.
			if(c<0x20){
				switch(c){
				case 9:
				case 10:
				case 13:
					dst[dstOff+j++] = c;
					break;
				default:
        			throw new XmlException(2, "err:XQST0090", "Illegal XML character: 0x");
				}
				i+=2;
			}else if((c<=0xD7FF)||(c>=0xE000 && c<=0xFFFD)||(c>=0x10000&&c<=0x10FFFF)){
				dst[dstOff + j++] = c;
				i+=2;
			}else if(Character.isHighSurrogate(c) && i+3<srcLen && j+1<dstLen
					&& Character.isLowSurrogate((char)(((src[srcOff + i + 2] & 0xff) << 8) | (src[srcOff + i + 3] & 0xff)))){
				dst[dstOff + j++] = c;
				dst[dstOff + j++] = (char)(((src[srcOff + i + 2] & 0xff) << 8) | (src[srcOff + i + 3] & 0xff));
				i+=4;
			}else if(Character.isHighSurrogate(c) && j>0 && (i+3>=srcLen || j+1>=dstLen)){
				break;
			}else{
        		throw new XmlException(2, "err:XQST0090", "Illegal XML Character: 0x"+Integer.toHexString(c));
			}
		}
		// out reports bytes consumed and chars written; an odd trailing byte is never consumed.
		out[0]=i;
		out[1]=j;
	}

	@Override
	public void decodeLenient(byte[] src, int srcOff, int srcLen, char[] dst, int dstOff, int dstLen, int[] out) {
		int i = 0, j = 0;
		for(;i+1<srcLen && j<dstLen;) {
			char c = (char)(((src[srcOff + i] & 0xff) << 8) | (src[srcOff + i + 1] & 0xff));
			if(c<0x20){
				switch(c){
				case 9:
				case 10:
				case 13: dst[dstOff+j++] = c;break;
				default:
					out[0] = i;
					out[1] = j;
					return;
				}
				i+=2;
			}else if((c<=0xD7FF)||(c>=0xE000 && c<=0xFFFD)||(c>=0x10000&&c<=0x10FFFF)){
				dst[dstOff + j++] = c; 
				// The '>' itself is written and its bytes counted before stopping.
				if(c=='>'){
					i+=2;
					break;
				}
				i+=2;
			}else{
				break;
			}
		}
		out[0]=i;
		out[1]=j;
	}


}

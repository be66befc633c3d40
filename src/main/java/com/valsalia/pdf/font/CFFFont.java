/*
 * Reads a CFF font program from a binary stream and turns its Type 2 charstrings into Java2D glyph
 * outlines. The constructor calls parseCff, which reads the header, the Name, Top DICT, String and
 * Global Subr INDEXes, then the top and private dicts (or the FDArray of a CID-keyed font), the
 * charset, the encoding and FDSelect of each font into a FontParseState. selectFont chooses which
 * of those states later lookups use. Character codes become glyph indexes through the encoding or
 * CID map and then the charset; getGlyphPath then runs executeCharString, an interpreter whose
 * operand stack, hint count, flex buffer, width and nesting depth are instance fields shared by
 * nested calls. Every read goes through one seekable reader, so subroutine calls and accent
 * composition save and restore its position.
 */
package com.valsalia.pdf.font;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntMap;
import com.valsalia.pdf.cache.PdfSyntax;
import com.valsalia.pdf.objects.PdfDictionary;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;

public class CFFFont extends SimpleFontProgram
{
	/**
	 * Index into fontDicts used by every glyph lookup; it stays 0 unless selectFont finds a
	 * matching name.
	 */
	private int currentFont;
	/**
	 * One state per Name INDEX entry, in the same order as the Top DICT INDEX.
	 */
	private FontParseState[] fontDicts;
	/**
	 * Holds the custom strings; a SID at or past the standard string count indexes it after that
	 * count is subtracted.
	 */
	private CffIndex stringIndex;
	/**
	 * Shared by all fonts in the program for callgsubr.
	 */
	private CffIndex globalSubrs;
	/**
	 * Positioned stream shared by parsing and charstring execution; many methods seek it, so a
	 * caller that resumes reading afterwards must save and restore the position.
	 */
	private BinaryStream reader;

	/**
	 * Glyph lookups dereference fontDicts, so they need a non-null stream here.
	 */
	public CFFFont(String driverName,FontDescriptor fontDesc,PdfDictionary font,BinaryStream in) throws SQLException
	{
		super(driverName,fontDesc,font);
		reader=in;
		if(reader!=null)
		{
			// With skip-check on, getGlyphPath also runs glyph 0 and resolveGlyphName returns
			// names unchanged.
			setSkipCheck(true);
			parseCff();
		}
		// Runs after parseCff because the FontMatrix operator tells by identity whether a matrix
		// was already set; the font then gets its own copy of the shared matrix object.
		if(transform==NORMALIZED_MATRIX)transform=new AffineTransform(NORMALIZED_MATRIX);
	}

	/**
	 * Matches case-insensitively against the Name INDEX names; with no match currentFont keeps its
	 * old value.
	 */
	public void selectFont(String baseFont)
	{
		for(int i=0;i<fontDicts.length;i++)
		{
			if(fontDicts[i].name.equalsIgnoreCase(baseFont))
			{
				currentFont=i;
				break;
			}
		}
	}

	private void parseCff() throws SQLException
	{
		// Of the four header bytes only the third, the header size, is kept, since the Name INDEX
		// starts right after the header.
		reader.readByte();
		reader.readByte();
		int hdrSize=reader.readByte();
		reader.readByte();
		CffIndex nameIndex=new CffIndex(reader,hdrSize);
		fontDicts=new FontParseState[nameIndex.count];
		// One buffer is reused for every name, sized per item.
		ByteSerialBuffer buf=new ByteSerialBuffer(128);
		{
			for(int i=0;i<nameIndex.count;i++)
			{
				int len=nameIndex.getItemLength(i);
				reader.readAt(nameIndex.getItemOffset(i),buf.getBufferWithCapacity(len),0,len);
				fontDicts[i]=new FontParseState(PdfSyntax.bytesToString(buf.getBuffer(),0,len));
			}
		}
		// The INDEXes lie back to back, each starting at the end offset of the one before: Name,
		// Top DICT, String, Global Subr.
		CffIndex topDicts=new CffIndex(reader,nameIndex.getEndOffset());
		// Each font needs its own Top DICT, otherwise fontDicts and the dicts would pair up
		// wrongly.
		if(topDicts.count!=nameIndex.count)throw DriverRegistry.newSqlException("Unmatch top-level DICTS with Name INDEX",139264);
		stringIndex=new CffIndex(reader,topDicts.getEndOffset());
		globalSubrs=new CffIndex(reader,stringIndex.getEndOffset());
		{
			for(int i=0;i<topDicts.count;i++)
			{
				FontParseState dict=fontDicts[i];
				// An item ends where the next one begins, so offset i+1 bounds item i.
				parseDict(dict,0,topDicts.getItemOffset(i),topDicts.getItemOffset(i+1));
				// A Private operator in the Top DICT marks a font with a single private dict;
				// otherwise an FDArray offset gives one private dict per font DICT.
				if(dict.privateSize[0]>0)
				{
					parseDict(dict,0,dict.privateOffset[0],dict.privateOffset[0]+dict.privateSize[0]);
					if(dict.subrsOffset[0]>0)
						dict.localSubrs[0]=new CffIndex(reader,dict.subrsOffset[0]);
				}
				else if(dict.fdArrayOffset>0)
				{
					CffIndex fdArrayIndex=new CffIndex(reader,dict.fdArrayOffset);
					// The per-FD arrays are used at index 0 without allocation, so they are only
					// rebuilt when the FDArray holds some other count; with a count of 0 they
					// become empty.
					if(fdArrayIndex.count!=1)
					{
						dict.defaultWidthX=new int[fdArrayIndex.count];
						dict.nominalWidthX=new int[fdArrayIndex.count];
						dict.localSubrs=new CffIndex[fdArrayIndex.count];
						dict.privateOffset=new int[fdArrayIndex.count];
						dict.privateSize=new int[fdArrayIndex.count];
						dict.subrsOffset=new int[fdArrayIndex.count];
					}
					for(int k=0;k<fdArrayIndex.count;k++)
					{
						// Slot k collects this font DICT's Private, Subrs and width values, which
						// fdSelect values later pick.
						parseDict(dict,k,fdArrayIndex.getItemOffset(k),fdArrayIndex.getItemOffset(k+1));
						if(dict.privateSize[k]>0)
						{
							parseDict(dict,k,dict.privateOffset[k],dict.privateOffset[k]+dict.privateSize[k]);
							if(dict.subrsOffset[k]>0)
							{
								dict.localSubrs[k]=new CffIndex(reader,dict.subrsOffset[k]);
							}
						}
					}
				}
			}
		}
		{
			for(int i=0;i<fontDicts.length;i++)
			{
				FontParseState dict=fontDicts[i];
				// The CharStrings INDEX gives the glyph count, and the charset needs one entry per
				// glyph.
				dict.charStrings=new CffIndex(reader,dict.charStringsOffset);
				int glyphCount=dict.charStrings.count;
				// Charset offsets 0, 1 and 2 name predefined charsets; charsetMap then stays null
				// and mapToGlyphId uses values as glyph indexes directly.
				if(dict.charsetOffset==0)
				{
					dict.charset=CffPredefined.STANDARD;
				}
				else if(dict.charsetOffset==1)
				{
					dict.charset=CffPredefined.EXPERT;
				}
				else if(dict.charsetOffset==2)
				{
					dict.charset=CffStandardStrings.EXPERT_SUBSET;
				}
				else
				{
					dict.charset=new int[glyphCount];
					// Glyph 0 is .notdef and has no charset entry, so the data fills entries from
					// 1.
					if(glyphCount>0)
						dict.charset[0]=0;
					reader.seek(dict.charsetOffset);
					final int code=reader.readByte();
					int f,l;
					switch(code)
					{
						case 0:
							// Format 0 stores one 16-bit value per glyph.
							for(int g=1;g<dict.charset.length;g++)
								dict.charset[g]=reader.readUnsignedShort();
							break;
						case 1:
							// Format 1 ranges give a first value and a one-byte count of further
							// values, so first 100 with count 2 fills 100, 101, 102; the inner
							// test stops at the array end even inside a range.
							for(int r=1;r<dict.charset.length;)
							{
								f=reader.readUnsignedShort();
								l=reader.readByte();
								for(int g=0;g<=l&&r<dict.charset.length;g++)
								{
									dict.charset[r++]=f++;
								}
							}
							break;
						case 2:
							// Format 2 is the same as format 1 with a 16-bit count.
							for(int r=1;r<dict.charset.length;)
							{
								f=reader.readUnsignedShort();
								l=reader.readUnsignedShort();
								for(int g=0;g<=l&&r<dict.charset.length;g++)
								{
									dict.charset[r++]=f++;
								}
							}
							break;
					}
					// mapToGlyphId looks up SIDs or CIDs in this map to get glyph indexes.
					dict.charsetMap=IntMap.fromArray(dict.charset);
				}
				// CID-keyed fonts carry no encoding; they use cidMap and fdSelect instead.
				if(dict.kind!=2)
				{
					if(dict.encodingOffset==0)
						dict.encoding=CffPredefined.STANDARD;
					else if(dict.encodingOffset==1)
						dict.encoding=CffPredefined.EXPERT;
					else if(dict.encodingOffset==2)
						dict.encoding=CffStandardStrings.EXPERT_SUBSET;
					else
					{
						// Entries hold the charset value (SID) of a glyph, not its index; codes
						// that are never listed stay 0.
						dict.encoding=new int[256];
						reader.seek(dict.encodingOffset);
						final int encodingFormat=reader.readByte();
						// Only the low bit picks the format; any higher bit is handled below as
						// supplements.
						switch(encodingFormat&1)
						{
							case 0:
								int n=reader.readByte();
								// The k-th listed code belongs to glyph k, since glyph 0 is
								// skipped.
								for(int k=1;k<=n;k++)
								{
									int enc=reader.readByte();
									if(k<dict.charset.length)
										dict.encoding[enc]=dict.charset[k];
								}
								break;
							case 1:
								int nRanges=reader.readByte();
								// Ranges give consecutive codes to consecutive glyphs, and g
								// carries across ranges: first 65 with 1 left and g at 1 maps
								// codes 65 and 66 to glyphs 1 and 2.
								for(int r=0,g=1;r<nRanges;++r)
								{
									int first=reader.readByte(),left=reader.readByte();
									for(int c=first;c<=first+left&&c<dict.encoding.length&&g<dict.charset.length;c++)
									{
										dict.encoding[c]=dict.charset[g++];
									}
								}
								break;
						}
						// a format above 1 carries supplemental code mappings
						if(encodingFormat>1)
						{
							// Supplements map codes straight to SIDs; getEncodedGlyph reads them
							// only for codes outside the 256-entry array.
							int nSup=reader.readByte();
							dict.supplements=new IntMap(nSup);
							for(int k=0;k<nSup;k++)
							{
								int supCode=reader.readByte();
								int sid=reader.readUnsignedShort();
								dict.supplements.put(supCode,sid);
							}
						}
					}
				}
				if(dict.kind==2)
				{
					// Maps each glyph index to its font DICT index, which selects the default
					// width and local subroutines.
					dict.fdSelect=new int[glyphCount];

					reader.seek(dict.fdSelectOffset);
					switch(reader.readByte())
					{
						default:
							// Any format other than 3 is read as one FD byte per glyph.
							for(int g=0;g<dict.fdSelect.length;g++)
								dict.fdSelect[g]=reader.readByte();
							break;
						case 3:
							// Each range runs from its first glyph up to the next range's first,
							// and the last value read ends the final range: first 0, fd 0, 10, fd
							// 1, 20 gives glyphs 0 to 9 FD 0 and 10 to 19 FD 1.
							int nRanges=reader.readUnsignedShort();
							int first=reader.readUnsignedShort();
							for(int i2=0;i2<nRanges;i2++)
							{
								int fd=reader.readByte();
								int last=reader.readUnsignedShort();
								for(int g=first;g<last&&g<dict.fdSelect.length;g++)
								{
									dict.fdSelect[g]=fd;
								}
								first=last;
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * Negative SIDs and those past both tables yield ".notdef".
	 */
	private String getString(int sid) throws SQLException
	{
		if(sid>=0)
		{
			if(sid<CffStandardStrings.NAMES.length)
				return CffStandardStrings.NAMES[sid];
			else
			{
				sid-=CffStandardStrings.NAMES.length;
				if(sid<stringIndex.count)
				{
					byte[] buf=new byte[stringIndex.getItemLength(sid)];
					reader.readAt(stringIndex.getItemOffset(sid),buf,0,buf.length);
					return PdfSyntax.toString(buf);
				}
			}
		}
		return ".notdef";
	}

	/**
	 * Reads operands and then one operator until the reader reaches the end offset; k is the
	 * per-FD slot that Private, Subrs and width values go to. Two-byte operators arrive as 0x0C00
	 * plus the second byte, so 12 7 is 3079.
	 */
	private void parseDict(FontParseState dict,int k,int position,int to) throws SQLException
	{
		reader.seek(position);
		while(reader.position()<to)
		{
			switch(readOperator(false))
			{
				// These operators' operand is dropped.
				case 0:
				case 1:
				case 3072:
				case 3095:
					popIntOrZero();
					break;
				case 3094:
					setName(getString(popIntOrZero()));
					break; // the full name is set by its own operator
				case 2:
					setFullName(getString(popIntOrZero()));
					break;
				case 3:
					setFontFamily(getString(popIntOrZero()));
					break;
				case 4:
					popIntOrZero();
					break;
				case 5:
					if(getFontBBox()==null)
						setFontBBox(RectangleUtil.fromCorners(getStack(0),getStack(1),getStack(2),getStack(3)));
					break;
				case 6:
				case 10:
				case 11:
				case 3089:
					popInt();
					break;
				case 15:
					dict.charsetOffset=popInt();
					break; // charset
				case 16:
					dict.encodingOffset=popInt();
					break; // encoding
				case 17:
					dict.charStringsOffset=popInt();
					break; // charstrings
				case 18:
					// The DICT lists size then offset, so popping yields the offset first.
					dict.privateOffset[k]=popInt();
					dict.privateSize[k]=popInt();
					break; // private
				case 19:
					// The Subrs operand is relative to the Private DICT start, which is parsed for
					// the same slot before its contents.
					dict.subrsOffset[k]=dict.privateOffset[k]+popInt();
					break; // subrs
				case 20:
					dict.defaultWidthX[k]=popInt();
					break; // defaultWidthX
				case 21:
					dict.nominalWidthX[k]=popInt();
					break; // nominalWidthX
				case 3073:
					setFixedPitch(popInt()!=0);
					break;
				case 3074:
					setItalicAngle(popInt());
					break;
				case 3078:
					dict.charstringType=popInt();
					break; // CharstringType
				case 3079:
					// Only the first FontMatrix counts; with four operands there is no
					// translation.
					if(transform==NORMALIZED_MATRIX)
					{
						if(stackSize==4)
							transform=new AffineTransform(stack[0],stack[1],stack[2],stack[3],0,0);
						else
							transform=new AffineTransform(stack[0],stack[1],stack[2],stack[3],stack[4],stack[5]);
					}
					break;
				case 3092:
					// Kind 1 is a synthetic font, kind 2 a CID-keyed one, and 0 any other font.
					dict.kind=1;
					dict.syntheticBase=popInt();
					break; // syntheticBase
				case 3093:
					popIntOrZero();
					break;
				case 3102:
					// Registry, Ordering and Supplement are pushed in that order and popped in
					// reverse.
					int Supplement=popInt();
					int Ordering=popInt();
					dict.ros=CidSystemInfo.get(getString(popInt()),
						getString(Ordering),
						Supplement);
					dict.cidMap=CidSystemInfo.mappingOf(dict.ros);
					// Kind 2 switches the encoding, FDSelect, width and glyph lookups to their CID
					// paths.
					dict.kind=2;
					break; // registry-Ordering-Supplement
				case 3103:
					popInt();
					break;
				case 3104:
					popInt();
					break;
				case 3105:
					popInt();
					break;
				case 3106:
					dict.cidCount=popInt();
					break;
				case 3107:
					popInt();
					break;
				case 3108:
					dict.fdArrayOffset=popInt();
					break;
				case 3109:
					dict.fdSelectOffset=popInt();
					break;
				case 3110:
					// The font name only applies when no base name is set yet.
					int fontNameSid=popIntOrZero();
					if(getBaseName()==null)
						setBaseName(getString(fontNameSid));
					break;
				default:
					break;
			}
			// Clearing after each operator keeps unused operands from reaching the next one.
			stackSize=0;
		}
	}

	/**
	 * push caps the depth at ARG_STACK_LIMIT and drops any further values.
	 */
	private float[] stack=new float[96];
	private int stackSize=0;
	// operand stack limit of CFF DICT data and Type 2 charstrings
	private static final int ARG_STACK_LIMIT=48;
	// subroutine nesting limit of Type 2 charstrings
	private static final int MAX_SUBR_DEPTH=10;
	/**
	 * Counts nested subroutine and accent calls together across recursion.
	 */
	private int subrDepth=0;

	/**
	 * Reads by position from the bottom without popping.
	 */
	private float getStack(int i)
	{
		return stack[i];
	}

	private int popIntOrZero()
	{
		if(stackSize>0)
			return popInt();
		else
			return 0;
	}

	/**
	 * Truncates toward zero; an empty stack gives 0 rather than an error, so short operand lists
	 * read as zeros.
	 */
	private int popInt()
	{
		if(stackSize<=0)
			return 0;
		return (int)stack[--stackSize];
	}

	private float popFloat()
	{
		if(stackSize<=0)
			return 0;
		return stack[--stackSize];
	}

	private void push(float v)
	{
		if(stackSize<ARG_STACK_LIMIT)
			stack[stackSize++]=v;
	}

	/**
	 * Stores one x,y pair at a time and ignores points once the 16 floats are full.
	 */
	private void addFlexPoint(float x,float y)
	{
		if(flexCount<flexPoints.length-1)
		{
			flexPoints[flexCount++]=x;
			flexPoints[flexCount++]=y;
		}
	}

	/**
	 * The depth is decremented in finally, so an exception deeper down still unwinds the count.
	 */
	private void callSubroutine(int id,GeneralPath path,Point cp,FontParseState dict,CffIndex subrs,int index) throws SQLException
	{
		if(subrDepth>=MAX_SUBR_DEPTH)
			throw DriverRegistry.newSqlException("Charstring subroutines nested too deeply",139264);
		subrDepth++;
		try
		{
			executeCharString(id,path,cp,dict,subrs,index);
		}
		finally
		{
			subrDepth--;
		}
	}

	/**
	 * Shifts later operands down by one; used to drop a leading width operand at index 0.
	 */
	private void removeStack(int ndx)
	{
		for(int i=ndx+1;i<stackSize;i++)
			stack[i-1]=stack[i];
		--stackSize;
	}

	/**
	 * NONE lasts until the first stem or move, so the width check applies only then; HINTS follows
	 * stems, PATH follows a move, and FLEX collects points instead of drawing. Drawing operators
	 * throw in NONE or HINTS.
	 */
	private byte pathState;
	private static final byte PHASE_NONE=0;
	private static final byte PHASE_HINTS=1;
	private static final byte PHASE_PATH=2;
	private static final byte PHASE_FLEX=3;

	/**
	 * Total stem hints so far, needed to size hintmask bytes.
	 */
	private int hintCount;
	private float[] flexPoints=new float[16];
	private int flexCount=0;

	/**
	 * After readToken this holds either an operator code or an integer operand; realValue holds
	 * real operands.
	 */
	private int currentOp;
	private float realValue;
	/**
	 * cff is true for charstrings: there 29 and 30 stay operators and 255 starts a 16.16 fixed
	 * value, while in DICT data 29 is a 32-bit integer, 30 a real and 255 an error.
	 */
	private int readOperator(boolean cff) throws SQLException
	{
		int kind;
		while((kind=readToken(cff))!=KIND_NONE)
		{
			push(kind==KIND_SHORT?currentOp:realValue);
		}
		return currentOp;
	}
	private static final int KIND_NONE=0,KIND_SHORT=1,KIND_LONG=2;
	private int readToken(boolean cff) throws SQLException
	{
		currentOp=reader.readByte();
		if(currentOp==12)
		{
			// The escape byte joins the next byte, so 12 35 becomes 0x0C23.
			currentOp=0x0C00+reader.readByte();
			return KIND_NONE;
		}
		// A 28 prefix gives a 16-bit integer in both modes.
		if(currentOp==28)
		{
			currentOp=reader.readShort();
			return KIND_SHORT;
		}
		if(currentOp==29&&!cff)
		{
			currentOp=reader.readInt();
			return KIND_SHORT;
		}
		if(currentOp==30&&!cff)
		{
			// Nibbles 0 to 9 are digits, 10 a decimal point, 11 and 12 start a positive or
			// negative exponent, 14 a minus sign, and others end the number: bytes 0x1A 0x25 0xFF
			// give 1, point, 2, 5, so v becomes 1 + 0.2 + 0.05 = 1.25.
			int neg=0,second=0,post=0;
			float v=0;
			float r=1;

			byte b=reader.readSignedByte();
			// each byte holds two nibbles; 0xD marks an exhausted nibble
			for(;;)
			{
				// After both nibbles are used the byte has become 0xDD, so the next byte is
				// fetched.
				if(b==-35)
					b=reader.readSignedByte();
				int q=(b>>4)&0x0F;
				// Moves the low nibble up and fills the freed nibble with the marker.
				b=(byte)((b<<4)|0x0D);
				if(q<10)
					if(second!=0)
						post=post*10+q;
					else if(r==1)
						v=v*10+q;
					else
					{
						v+=q*r;
						r/=10;
					}
				else if(q==10)
					r=(float)0.1;
				else if(q==11)
					second=1;
				else if(q==12)
					second=-1;
				else if(q==14)
					neg=1;
				else
					break;
			}
			// The exponent is applied as a power of ten: mantissa 1.5 with nibble 12 and digit 3
			// gives 1.5 × 10^-3.
			realValue=v*(float)Math.pow(10,post*second);
			if(neg!=0)
				realValue=-realValue;
			return KIND_LONG;
		}
		// Remaining bytes below 32 are operators.
		if(currentOp<32)
		{
			return KIND_NONE;
		}
		else if(currentOp<247)
		{
			// One-byte integers cover -107 to 107.
			currentOp-=139;
			return KIND_SHORT;
		}
		else if(currentOp<251)
		{
			// Two-byte positives: 247,0 gives 108 and 250,255 gives 1131.
			currentOp=(currentOp-247)*256+reader.readByte()+108;
			return KIND_SHORT;
		}
		else if(currentOp<255)
		{
			// Two-byte negatives mirror that: 251,0 gives -108.
			currentOp=-(currentOp-251)*256-reader.readByte()-108;
			return KIND_SHORT;
		}
		else
		{
			if(cff)
			{
				// 0x00018000 gives 1.5.
				realValue=reader.readInt()/65536f;
				return KIND_LONG;
			}
			else
				throw DriverRegistry.newSqlException("Invalid 0xFF for dictionary data",139264);
		}
	}

	/**
	 * Returns a SID (the charset value), not a glyph index, so callers pass it through
	 * mapToGlyphId; a WinAnsi code from 0x29 up with no glyph falls back to "bullet".
	 */
	private int getEncodedGlyph(int code) throws SQLException
	{
		int g=0;
		FontParseState dict=fontDicts[currentFont];
		if(code>=0&&code<dict.encoding.length)
			g=dict.encoding[code];
		else if(dict.supplements!=null)
			g=dict.supplements.get(code);
		if(g<=0&&code>=0x29&&"WinAnsiEncoding".equalsIgnoreCase(encodingName))
		{
			g=lookupGlyphName("bullet");
		}
		return g<0?0:g;
	}

	/**
	 * Standard strings are searched first, then the String INDEX linearly, rebuilding each string
	 * from the stream; an unknown name gives 0, which is .notdef.
	 */
	private int lookupGlyphName(String name) throws SQLException
	{
		int g=CffStandardStrings.indexOf(name,false);
		if(g<0)
		{
			for(int i=0;i<stringIndex.count;i++)
			{
				if(name.equals(getString(i+CffStandardStrings.NAMES.length)))
				{
					g=i+CffStandardStrings.NAMES.length;
					break;
				}
			}
		}
		return g<0?0:g;
	}

	/**
	 * With a custom charset a SID or CID becomes a glyph index through charsetMap; with a
	 * predefined one the value is the index, and anything at or past the glyph count becomes 0.
	 */
	private int mapToGlyphId(int g)
	{
		if(fontDicts[currentFont].charsetMap!=null)
			g=fontDicts[currentFont].charsetMap.get(g);
		else if(g>=fontDicts[currentFont].charStrings.count)
			g=0;
		return g<0?0:g;
	}

	private int nameToGlyphId(String name) throws SQLException
	{
		int g=lookupGlyphName(name);
		return mapToGlyphId(g);
	}

	@Override
	protected GlyphInfo createGlyph(int code) throws SQLException
	{
		GeneralPath path=getGlyphPath(getGlyphIndex(code));
		return new GlyphInfo(code,path,getWidthFromTable(code));
	}

	/**
	 * Returns the default width of the selected private dict, chosen by fdSelect for CID fonts,
	 * rather than a width found in a charstring.
	 */
	public float getWidth(int i)
	{
		float w;
		FontParseState dict=fontDicts[currentFont];
		switch(dict.kind)
		{
			case 1:
				w=dict.defaultWidthX[0];
				break;
			case 2:
				w=dict.defaultWidthX[dict.fdSelect[i]];
				break;
			case 0:
			default:
				w=dict.defaultWidthX[0];
				break;
		}
		return w;
	}

	/**
	 * CID fonts map codes through cidMap, all others through the encoding; both results then go
	 * through mapToGlyphId.
	 */
	public int getGlyphIndex(int code) throws SQLException
	{
		int i;
		FontParseState dict=fontDicts[currentFont];
		switch(dict.kind)
		{
			case 1:
				i=getEncodedGlyph(code);
				break;
			case 2:
				i=dict.cidMap.cidFor(code);
				break;
			case 0:
			default:
				i=getEncodedGlyph(code);
				break;
		}
		return mapToGlyphId(i);
	}

	/**
	 * Glyph 0 yields an empty path unless skip-check or the standard encoding applies. The shared
	 * interpreter fields are reset here, and the method is synchronized because those fields and
	 * the reader belong to the instance.
	 */
	public synchronized GeneralPath getGlyphPath(int glyphIndex) throws SQLException
	{
		// The current point starts at the origin; its flag marks an open subpath.
		Point cp=new Point();
		GeneralPath path=new GeneralPath();
		if(glyphIndex>0||isSkipCheck()||hasStandardEncoding())
		{
			FontParseState dict=fontDicts[currentFont];
			stackSize=0;
			pathState=PHASE_NONE;
			hintCount=0;
			width=-1;
			flexCount=0;
			executeCharString(glyphIndex,path,cp,dict,dict.charStrings,glyphIndex);
		}
		return path;
	}
	private int width;

	private void setWidth()
	{
		width=(int)stack[0];
	}

	// the first operator of a charstring may carry the glyph width as an extra leading operand
	private void checkWidth(boolean argumentFirst)
	{
		// Stem, rmoveto and mask operators take an even operand count and hmoveto or vmoveto one,
		// so an odd or even surplus before the first hint or move is the width: 100 50 20 rmoveto
		// sets width 100 and leaves 50 20.
		if(pathState==PHASE_NONE)
		{
			if((argumentFirst&&((stackSize%2)==1))||(!argumentFirst&&((stackSize%2)==0)))
			{
				setWidth();
				removeStack(0);
			}
		}
	}

	/**
	 * Storage for put and get; indexes outside its 32 slots are ignored on put and read as 0 on
	 * get.
	 */
	private float[] transientArray=new float[32];

	/**
	 * to is the item's start offset and from its end; an out-of-range index draws nothing. id
	 * stays the top-level glyph index, so subroutines pick their FD from it.
	 */
	private void executeCharString(int id,GeneralPath path,Point cp,FontParseState dict,CffIndex charStrings,int charStringIndex) throws SQLException
	{
		if(charStringIndex<0||charStringIndex>=charStrings.count)
			return;
		int to=charStrings.getItemOffset(charStringIndex);
		int from=charStrings.getItemOffset(charStringIndex+1);
		int op=-1;
		reader.seek(to);
		while(reader.position()<from)
		{
			int lastOp=op;
			op=readOperator(true);
			switch(op)
			{
				case 1: // hstem
				case 3: // vstem
				case 18: // hstemhm
				case 23: // vstemhm
					checkWidth(true);
					// Each stem takes two operands, so the hint count grows by half the operands.
					hintCount+=stackSize/2;
					stackSize=0;
					pathState=PHASE_HINTS;
					break;
				case 4: // vmoveto
					checkWidth(false);
					// During flex the point is collected rather than drawn.
					if(pathState==PHASE_FLEX)
					{
						cp.y+=stack[0];
						addFlexPoint(cp.x,cp.y);
					}
					else
					{
						cp.y+=stack[0];
						// An open subpath is closed before the next move starts a new one.
						if(cp.flag)
							path.closePath();
						cp.flag=false;
						path.moveTo(cp.x,cp.y);
					}
					stackSize=0;
					pathState=PHASE_PATH;
					break;
				case 5: // rlineto
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					// Operands are dx,dy pairs, each relative to the last point.
					for(int i=0;i<stackSize;)
					{
						cp.x+=stack[i++];
						cp.y+=stack[i++];
						path.lineTo(cp.x,cp.y);
					}
					cp.flag=true;
					stackSize=0;
					break;
				case 6: // hlineto
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					// Segments alternate starting horizontally: 10 20 30 hlineto moves x by 10, y
					// by 20, then x by 30.
					for(int i=0;i<stackSize;)
					{
						if((i&1)==0)
							cp.x+=stack[i++];
						else
							cp.y+=stack[i++];
						path.lineTo(cp.x,cp.y);
					}
					cp.flag=true;
					stackSize=0;
					break;
				case 7: // vlineto
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					for(int i=0;i<stackSize;)
					{
						if((i&1)==0)
							cp.y+=stack[i++];
						else
							cp.x+=stack[i++];
						path.lineTo(cp.x,cp.y);
					}
					cp.flag=true;
					stackSize=0;
					break;
				case 8: // rrcurveto
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					// Consumes six-operand groups; an incomplete trailing group is not drawn.
					for(int i=0;i<stackSize-5;)
					{
						float x1=cp.x+stack[i++];
						float y1=cp.y+stack[i++];
						float x2=x1+stack[i++];
						float y2=y1+stack[i++];
						cp.x=x2+stack[i++];
						cp.y=y2+stack[i++];
						path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					}
					cp.flag=true;
					stackSize=0;
					break;
				case 10: // callsubr
					if(stackSize>0)
					{
						final int xsr=popInt();

						// Subroutine numbers 0 to 2 drive flex: with 14 coordinates collected, 0
						// draws two curves from the first twelve; outside flex they start
						// collection.
						if(pathState==PHASE_FLEX&&flexCount==14&&xsr==0)
						{
							pathState=PHASE_NONE;
							for(int i=0;i<12;i+=6)
							{
								path.curveTo(flexPoints[i],flexPoints[i+1],flexPoints[i+2],flexPoints[i+3],flexPoints[i+4],flexPoints[i+5]);
							}
							stackSize=0;
						}
						else if(pathState==PHASE_FLEX||(xsr<0||xsr>2))
						{
							// call subroutine
							int fd=dict.fdSelect==null?0:(id>=0&&id<dict.fdSelect.length?dict.fdSelect[id]:-1);
							CffIndex lsr=fd>=0&&fd<dict.localSubrs.length?dict.localSubrs[fd]:null;
							if(lsr!=null)
							{
								charStringIndex=xsr+lsr.getSubrBias(dict);
								// The nested run seeks elsewhere, so the position is restored for
								// the rest of this charstring.
								long at=reader.position();
								callSubroutine(id,path,cp,dict,lsr,charStringIndex);
								reader.seek(at);
							}
						}
						else
						{
							pathState=PHASE_FLEX;
							flexCount=0;
							stackSize=0;
						}
					}
					break;
				case 11:
					// Ends the current subroutine; the caller restores the reader position.
					return; // return
				case 14: // endchar
					// One operand is a width; five are a width plus accent arguments; four are the
					// accent arguments alone.
					if(stackSize==1)
					{
						setWidth();
					}
					else if(stackSize==5)
					{
						setWidth();
						composeAccent(stack[1],stack[2],(char)stack[3],(char)stack[4],path);
					}
					else if(stackSize==4)
					{
						composeAccent(stack[0],stack[1],(char)stack[2],(char)stack[3],path);
					}
					if(cp.flag)
						path.closePath();
					cp.flag=false;
					stackSize=0;
					break;
				case 19: // hintmask
				case 20: // cntrmask
				{
					checkWidth(true);
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						hintCount+=stackSize/2;
					// One mask bit per hint, rounded up to whole bytes: 9 hints take 2 bytes.
					int s=(hintCount+7)/8;
					// skip the mask bytes
					reader.seek(reader.position()+s);
					stackSize=0;
					pathState=PHASE_PATH;
					break;
				}
				case 21: // rmoveto
					checkWidth(true);
					if(pathState==PHASE_FLEX)
					{
						cp.x+=stack[0];
						cp.y+=stack[1];
						addFlexPoint(cp.x,cp.y);
					}
					else
					{
						cp.x+=stack[0];
						cp.y+=stack[1];
						if(cp.flag)
							path.closePath();
						path.moveTo(cp.x,cp.y);
						cp.flag=false;
					}
					stackSize=0;
					pathState=PHASE_PATH;
					break;
				case 22: // hmoveto
					checkWidth(false);
					if(pathState==PHASE_FLEX)
					{
						cp.x+=stack[0];
						addFlexPoint(cp.x,cp.y);
					}
					else
					{
						cp.x+=stack[0];
						if(cp.flag)
							path.closePath();
						path.moveTo(cp.x,cp.y);
						cp.flag=false;
					}
					stackSize=0;
					pathState=PHASE_PATH;
					break;
				case 24: // rcurveline
				{
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					int i=0;
					// Curves are drawn while more than two operands remain, then a final line: 8
					// operands make one curve and one line.
					while(i<stackSize-2)
					{
						float x1=cp.x+stack[i++];
						float y1=cp.y+stack[i++];
						float x2=x1+stack[i++];
						float y2=y1+stack[i++];
						cp.x=x2+stack[i++];
						cp.y=y2+stack[i++];
						path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					}
					cp.x+=stack[i++];
					cp.y+=stack[i++];
					path.lineTo(cp.x,cp.y);
					cp.flag=true;
					stackSize=0;
					break;
				}
				case 25: // rlinecurve
				{
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					int i=0;
					// Lines are drawn while more than six operands remain, then one final curve.
					while(i<stackSize-6)
					{
						cp.x+=stack[i++];
						cp.y+=stack[i++];
						path.lineTo(cp.x,cp.y);
					}
					float x1=cp.x+stack[i++];
					float y1=cp.y+stack[i++];
					float x2=x1+stack[i++];
					float y2=y1+stack[i++];
					cp.x=x2+stack[i++];
					cp.y=y2+stack[i++];
					path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					cp.flag=true;
					stackSize=0;
					break;
				}
				case 26: // vvcurveto
				{
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					int i=0;
					// An odd count carries a leading dx that shifts the first curve horizontally.
					if((stackSize&1)==1)
					{
						cp.x+=stack[i++];
					}
					while(i<stackSize)
					{
						float x1=cp.x;
						float y1=cp.y+stack[i++];
						float x2=cp.x+stack[i++];
						float y2=y1+stack[i++];
						cp.x=x2;
						cp.y=y2+stack[i++];
						path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					}
					cp.flag=true;
					stackSize=0;
					break;
				}
				case 27: // hhcurveto
				{
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					int i=0;
					// An odd count carries a leading dy that shifts the first curve vertically.
					if((stackSize&1)==1)
					{
						cp.y+=stack[i++];
					}
					while(i<stackSize)
					{
						float x1=cp.x+stack[i++];
						float y1=cp.y;
						float x2=x1+stack[i++];
						float y2=y1+stack[i++];
						cp.x=x2+stack[i++];
						cp.y=y2;
						path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					}
					cp.flag=true;
					stackSize=0;
					break;
				}
				case 29: // callgsubr
					if(stackSize>0)
					{
						int xsr=popInt()+globalSubrs.getSubrBias(dict);
						// call subroutine
						long at=reader.position();
						callSubroutine(id,path,cp,dict,globalSubrs,xsr);
						reader.seek(at);
					}
					break;
				case 30: // vhcurveto
				case 31: // hvcurveto
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					{
						// curves alternate between starting horizontally and vertically
						int direction=op==30?4:0;
						for(int j=0;j<stackSize;)
						{
							boolean horizontal=((j+direction)&4)==0;
							float x1=cp.x+(horizontal?stack[j++]:0);
							float y1=cp.y+(horizontal?0:stack[j++]);
							float x2=x1+stack[j++];
							float y2=y1+stack[j++];
							cp.x=x2+(horizontal?0:stack[j++]);
							cp.y=y2+(horizontal?stack[j++]:0);
							// A lone fifth operand on the last curve moves the end point along the
							// other axis.
							if(j==stackSize-1)
							{
								if(horizontal)
									cp.x+=stack[j++];
								else
									cp.y+=stack[j++];
							}
							path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
						}
						cp.flag=true;
						stackSize=0;
					}
					break;
				case 0x0C00+0:
					stackSize=0;
					break;
				case 0x0C00+3: // and
				{
					float a=popFloat(),b=popFloat();
					push(a!=0&&b!=0?1f:0f);
					break;
				}
				case 0x0C00+4: // or
				{
					float a=popFloat(),b=popFloat();
					push(a==0&&b==0?0f:1f);
					break;
				}
				case 0x0C00+5: // not
					push(popFloat()==0?1f:0f);
					break;
				// Of four operands, the two nearest the top are discarded and the two below them
				// become the current point.
				case 0x0C00+7:
				{
					popFloat();
					popFloat();
					cp.y=popFloat();
					cp.x=popFloat();
					stackSize=0;
					break;
				}
				case 0x0C00+9: // abs
					push(Math.abs(popFloat()));
					break;
				case 0x0C00+10: // add
					push(popFloat()+popFloat());
					break;
				case 0x0C00+11: // sub
				{
					// Subtracts the top from the value below it.
					float dw=popFloat();
					push(popFloat()-dw);
					break;
				}
				case 0x0C00+12: // div
				{
					float dw=popFloat();
					// Float division, so a zero divisor gives infinity or NaN rather than an
					// exception.
					push(popFloat()/dw);
					break;
				}
				case 0x0C00+14: // neg
					push(-popFloat());
					break;
				case 0x0C00+15: // eq
					push(popFloat()==popFloat()?1f:0f);
					break;
				case 0x0C00+16: // callothersubr
					if(stackSize>0)
					{
						int xsr=popInt();
						// With 14 coordinates collected, 0 draws two curves from the first twelve
						// and returns to the hint phase; 0 to 2 outside flex start collection.
						if(pathState==PHASE_FLEX&&flexCount==14&&xsr==0)
						{
							pathState=PHASE_HINTS;
							for(int i=0;i<12;i+=6)
							{
								path.curveTo(flexPoints[i],flexPoints[i+1],flexPoints[i+2],flexPoints[i+3],flexPoints[i+4],flexPoints[i+5]);
							}
						}
						else if(pathState!=PHASE_FLEX&&xsr>=0&&xsr<=2)
						{
							pathState=PHASE_FLEX;
							flexCount=0;
						}
						stackSize=0;
					}
					break;
				case 0x0C00+18: // drop
					if(stackSize>0)
						stackSize--;
					break;
				case 0x0C00+20: // put
				{
					final int i=popInt();
					final float v=popFloat();
					if(i>=0&&i<transientArray.length)
						transientArray[i]=v;
					break;
				}
				case 0x0C00+21: // get
				{
					int tmpind=popInt();
					push(tmpind>=0&&tmpind<transientArray.length?transientArray[tmpind]:0f);
					break;
				}
				case 0x0C00+22: // ifelse
				{
					if(stackSize>=4)
					{
						// Operands s1 s2 v1 v2 leave s1 or s2 in s1's slot.
						if(stack[stackSize-2]>stack[stackSize-1]) // v1 > v2
							stack[stackSize-4]=stack[stackSize-3]; // s1 = s2
						stackSize-=3;
					}
					break;
				}
				case 0x0C00+23: // random
				{
					// Gives a value in [0,1), so outlines that use it differ between calls.
					push((float)Math.random());
					break;
				}
				case 0x0C00+24: // mul
				{
					float a=popFloat();
					push(popFloat()*a);
					break;
				}
				case 0x0C00+26: // sqrt
					push((float)Math.sqrt(popFloat()));
					break;
				case 0x0C00+27: // dup
					if(stackSize>0)
						push(stack[stackSize-1]);
					break;
				case 0x0C00+28: // exch
				{
					if(stackSize>1)
					{
						float temp=stack[stackSize-1];
						stack[stackSize-1]=stack[stackSize-2];
						stack[stackSize-2]=temp;
					}
					break;
				}
				case 0x0C00+29: // index
				{
					if(stackSize>1)
					{
						// Replaces the top with the element that many places below the remaining
						// stack top; a negative index acts as 0, a duplicate.
						int iindex=(int)stack[stackSize-1];
						if(iindex<0)
							iindex=0;
						if(stackSize-2-iindex>=0)
							stack[stackSize-1]=stack[stackSize-2-iindex];
					}
					break;
				}
				case 0x0C00+30: // roll
				{
					final int r=popInt();
					final int n=popInt();
					if(n>0&&n<=stackSize)
					{
						// k is the upward shift: a b c with n 3 and r 1 gives c a b, and r -1
						// gives k 2 and b c a.
						final int k=r>0?r%n:n-(-r)%n;
						if(k>0)
						{
							final float[] t=new float[n];
							System.arraycopy(stack,stackSize-k,t,0,k);
							System.arraycopy(stack,stackSize-n,t,k,n-k);
							System.arraycopy(t,0,stack,stackSize-n,n);
						}
					}
					break;
				}
				case 0x0C00+34: // hflex
				{
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					// Seven operands make two curves, the second ending back at the starting y.
					float startY=cp.y;
					float x1=cp.x+stack[0];
					float y1=cp.y;
					float x2=x1+stack[1];
					float y2=y1+stack[2];
					cp.x=x2+stack[3];
					cp.y=y2;
					path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					x1=cp.x+stack[4];
					y1=cp.y;
					x2=x1+stack[5];
					y2=startY;
					cp.x=x2+stack[6];
					cp.y=y2;
					path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					cp.flag=true;
					stackSize=0;
					break;
				}
				case 0x0C00+35: // flex
				{
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					// Twelve deltas make two curves; a thirteenth operand is not read.
					float x1=cp.x+stack[0];
					float y1=cp.y+stack[1];
					float x2=x1+stack[2];
					float y2=y1+stack[3];
					cp.x=x2+stack[4];
					cp.y=y2+stack[5];
					path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					x1=cp.x+stack[6];
					y1=cp.y+stack[7];
					x2=x1+stack[8];
					y2=y1+stack[9];
					cp.x=x2+stack[10];
					cp.y=y2+stack[11];
					path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					cp.flag=true;
					stackSize=0;
					break;
				}
				case 0x0C00+36: // hflex1
				{
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					// Nine operands make two curves ending at the starting y.
					float startY=cp.y;
					float x1=cp.x+stack[0];
					float y1=cp.y+stack[1];
					float x2=x1+stack[2];
					float y2=y1+stack[3];
					cp.x=x2+stack[4];
					cp.y=y2;
					path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					x1=cp.x+stack[5];
					y1=cp.y;
					x2=x1+stack[6];
					y2=y1+stack[7];
					cp.x=x2+stack[8];
					cp.y=startY;
					path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					cp.flag=true;
					stackSize=0;
					break;
				}
				case 0x0C00+37: // flex1
				{
					if(pathState==PHASE_NONE||pathState==PHASE_HINTS)
						throw DriverRegistry.newSqlException("Invalid pahse for Charstring command code "+op,139264);
					// If x2 lies 100 from the start in x and 10 in y, the end becomes x2 plus the
					// last operand at the starting y.
					float startY=cp.y;
					float startX=cp.x;
					float x1=cp.x+stack[0];
					float y1=cp.y+stack[1];
					float x2=x1+stack[2];
					float y2=y1+stack[3];
					cp.x=x2+stack[4];
					cp.y=y2+stack[5];
					path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					x1=cp.x+stack[6];
					y1=cp.y+stack[7];
					x2=x1+stack[8];
					y2=y1+stack[9];
					// the last point moves along the dominant axis only
					if(Math.abs(x2-startX)>Math.abs(y2-startY))
					{
						cp.x=x2+stack[10];
						cp.y=startY;
					}
					else
					{
						cp.x=startX;
						cp.y=y2+stack[10];
					}
					path.curveTo(x1,y1,x2,y2,cp.x,cp.y);
					cp.flag=true;
					stackSize=0;
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * createGlyph runs getGlyphPath again, which resets the shared stack and state; the depth
	 * counter bounds accented glyphs that nest further accents.
	 */
	private void composeAccent(float dx,float dy,char base,char accent,GeneralPath path) throws SQLException
	{
		if(subrDepth>=MAX_SUBR_DEPTH)
			throw DriverRegistry.newSqlException("Charstring subroutines nested too deeply",139264);
		// The base and accent glyphs are read with the same reader and width, which are restored
		// for the rest of this glyph.
		final int w=width;
		final long at=reader.position();
		subrDepth++;
		try
		{
			appendAccent(dx,dy,base,accent,path);
			reader.seek(at);
			width=w;
		}
		finally
		{
			subrDepth--;
		}
	}

	/**
	 * Both glyphs go through the inverse of getTransform before being appended; for the accent,
	 * concatenate applies that inverse first and the dx,dy translation after.
	 */
	private void appendAccent(float dx,float dy,char base,char accent,GeneralPath path) throws SQLException
	{
		GeneralPath accentPath=createGlyph(accent).getPath();
		AffineTransform tx=AffineTransform.getTranslateInstance(dx,dy);
		try
		{
			tx.concatenate(getTransform().createInverse());
		}
		catch(NoninvertibleTransformException e)
		{
			// a singular font matrix leaves the offset untransformed
		}
		accentPath.transform(tx);
		GeneralPath basePath=createGlyph(base).getPath();
		try
		{
			basePath.transform(getTransform().createInverse());
		}
		catch(NoninvertibleTransformException e)
		{
			// a singular font matrix leaves the base glyph untransformed
		}
		path.append(basePath,false);
		path.append(accentPath,false);
	}

	/**
	 * With checks on and no glyph for the name, it tries the symbol glyph name of the name's
	 * single code point, giving that name only if it has a glyph, else ".notdef".
	 */
	private String resolveGlyphName(String name) throws SQLException
	{
		if(!isSkipCheck())
		{
			int gid=nameToGlyphId(name);
			if(gid<=0)
			{
				final String u=glyphList.getUnicode(name);
				if(u!=null&&u.length()==1)
				{
					final String cn=GlyphNameTable.symbolGlyphNames.getGlyphName(u.codePointAt(0));
					gid=nameToGlyphId(cn);
					if(gid>0)
						return cn;
					else
						return ".notdef";
				}
				else
					return ".notdef";
			}
		}
		return name;
	}

	/**
	 * Returns the code unchanged and throws if it cannot be drawn. For non-CID fonts the glyph
	 * list name of the code must equal the font's resolved glyph name: code 0x41 named "A" needs
	 * an encoding SID whose string resolves to "A". The SID or CID must also exist in the charset.
	 */
	@Override
	protected int encodeChar(int code) throws SQLException
	{
		int g;
		FontParseState dict=fontDicts[currentFont];
		switch(dict.kind)
		{
			case 2:
				g=dict.cidMap.cidFor(code);
				if(g<=0)
					throw DriverRegistry.newSqlException(String.format("U+%04X has not glyph in font %s",code,getName()),139299);
				break;
			case 0:
			default:
				g=0;
				String u=glyphList.getGlyphName(code);
				if(!".notdef".equals(u))
				{
					g=getEncodedGlyph(code);
					if(g<=0)
						throw DriverRegistry.newSqlException(String.format("U+%04X has not glyph in font %s",code,getName()),139299);
					String gn2=getString(g);
					gn2=resolveGlyphName(gn2);
					if(!".notdef".equals(gn2))
					{
						if(!u.equals(gn2))
							throw DriverRegistry.newSqlException(String.format("U+%04X has not glyph in font %s",code,getName()),139299);
					}
					else
					{
						throw DriverRegistry.newSqlException(String.format("U+%04X has not glyph in font %s",code,getName()),139299);
					}
				}
				else
				{
					throw DriverRegistry.newSqlException(String.format("U+%04X has not glyph in font %s",code,getName()),139299);
				}
				break;
		}
		// can be mapped
		if(mapToGlyphId(g)<=0)
			throw DriverRegistry.newSqlException(String.format("U+%04X has not glyph in font %s",code,getName()),139299);
		return code;
	}

	@Override
	public Rectangle2D.Float getBounds() throws SQLException
	{
		// An all-zero rectangle counts as missing, so null is returned and the bounds are computed
		// again on the next call.
		if(bounds==null)
		{
			bounds=super.getBounds();
			if(bounds==null||(bounds.x==0&&bounds.y==0&&bounds.width==0&&bounds.height==0))
			{
				bounds=null;
			}
		}
		return bounds;
	}

	@Override
	public float getAverageWidth() throws SQLException
	{
		// Returns 500 for every font.
		return 500;
	}
}

package com.valsalia.pdf.decode;

import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.ObjectList;
import com.valsalia.pdf.stream.BitReader;

import java.sql.SQLException;

class TextRegionSegment extends RegionInfoSegment {

	//Text region segment data header
	private boolean refining;

	//Text region segment flags
	private int flags1, flags2;

	//flags bit field and textRegionExtraFlag bit field definitions
	//ordered by first 16 bits
	protected int huffmanFlag() {
		return flags1 & 1;
	}

	protected int refAggFlag() {
		return (flags1 >> 1) & 1;
	}

	protected int huffDhSelect() {
		return (flags1 >> 2) & 3;
	}

	protected int huffDwSelect() {
		return (flags1 >> 4) & 3;
	}

	protected int huffBmSizeSelect() {
		return (flags1 >> 6) & 1;
	}

	protected int huffAggInstSelect() {
		return (flags1 >> 7) & 3;
	}

	protected int contextUsed() {
		return (flags1 >> 9) & 1;
	}

	protected int refDeltaX() {
		int t =  (flags1 >> 10) & 31;
		//sign-extend the 5-bit value
		if ((t & 16) != 0) {
			// The mask sets bits 4 and up, so a raw 5-bit value of 16..31 becomes -16..-1, e.g. 31
			// gives -1.
			t |= (0xFFFFFFF0);
		}
		return t;
	}

	protected int useRefinement() {
		return (flags1 >> 15) & 1;
	}

	//text region extra con bitfied
	protected int huffTableDh() {
		return (flags2) & 3;
	}

	protected int huffTableDw() {
		return (flags2 >> 2) & 3;
	}

	protected int huffTableBm() {
		return (flags2 >> 4) & 3;
	}

	protected int huffTableEx() {
		return (flags2 >> 6) & 3;
	}

	protected int huffTableRdx() {
		return (flags2 >> 8) & 3;
	}

	protected int huffTableRdy() {
		return (flags2 >> 10) & 3;
	}

	protected int huffTableRsize() {
		return (flags2 >> 12) & 3;
	}

	protected int huffTableRefine() {
		return (flags2 >> 14) & 1;
	}

	//8-bit signed values
	private byte[] deltaHigh = new byte[2], deltaLow = new byte[2];

	private int symbolCount;

	protected TextRegionSegment(SegmentHeader header, boolean bRefining) {
		super(header);
		refining = bRefining;
	}

	@Override
	protected void parseBody(Jbig2Document c, BinaryStream stream) throws SQLException {
		super.parseBody(c, stream);
		flags1 = stream.readShort();
		// The second flag word is present only in Huffman mode, so flags2 stays 0 otherwise.
		if (huffmanFlag() != 0) {
			flags2 = stream.readShort();
		}
		// The four signed delta bytes appear only when aggregation is on and the refinement
		// template is 0; otherwise they stay zero.
		if (refAggFlag() != 0 && useRefinement() == 0) {
			deltaHigh[0] = stream.readSignedByte();
			deltaLow[0] = stream.readSignedByte();
			deltaHigh[1] = stream.readSignedByte();
			deltaLow[1] = stream.readSignedByte();
		}
		symbolCount = stream.readInt();

		int refCount = header.getReferredCount();
		int[] refs = header.getReferredSegments();

		ObjectList presList = new ObjectList();
		ObjectList inputTableList = new ObjectList();
		int numSymbols = 0;
		// Referred segments of type 0 supply symbols in reference order and type 53 are collected
		// apart; other types are ignored.
		for (int i = 0; i < refCount; i++) {
			SegmentBody n = c.findSegmentByNumber(refs[i]);
			switch (n.header.getSegmentType()) {
				case 0:
					inputTableList.add(n);
					numSymbols += ((SymbolDictionarySegment) n).getNumExported();
					break;
				case 53:
					presList.add(n);
					break;
			}
		}

		// The int sum can wrap past Integer.MAX_VALUE when many tables are referred to; a negative
		// total is rejected before it sizes an array.
		if (numSymbols < 0) {
			throw new SQLException("Invalid JBIG2 text region symbol count");
		}

		//bits needed to address every input symbol
		int codeLength = 0;
		for (long p = 1; p < numSymbols; p <<= 1) {
			codeLength++;
		}
		int symbolIndex = 0;
		Bitmap[] inputSymbols = new Bitmap[numSymbols];
		for (int i = 0; i < inputTableList.size(); i++) {
			SegmentBody n = (SegmentBody) inputTableList.get(i);
			if (n.header.getSegmentType() == SYMBOL_DICTIONARY) {
				Bitmap[] symbols = ((SymbolDictionarySegment) n).getExportedSymbols();
				for (int k = 0; k < symbols.length; k++) {
					// Guards against tables whose symbol arrays hold more entries than their
					// reported counts.
					if (symbolIndex >= numSymbols) {
						throw new SQLException("Invalid JBIG2 text region symbol count");
					}
					inputSymbols[symbolIndex] = symbols[k];
					symbolIndex++;
				}
			}
		}

		//Text region segment Huffman decoding

		int[][] huffDhTable = null, huffDwTable = null, huffBmSizeTable = null, huffAggInstTable = null;
		int[][] huffRdxTable = null, huffRdyTable = null, huffRsizeTable = null, huffFsTable = null;
		boolean useHuffman = huffmanFlag() != 0;
		if (useHuffman) {
			{
				int t1 = huffTableDh();
				if (t1 == 0) {
					huffDhTable = JbigCodeTables.TABLE_1;
				} else if (t1 == 1) {
					huffDhTable = JbigCodeTables.TABLE_2;
				}
				int t2 = huffTableDw();
				if (t2 == 0) {
					huffDwTable = JbigCodeTables.TABLE_3;
				} else if (t2 == 1) {
					huffDwTable = JbigCodeTables.TABLE_4;
				} else if (t2 == 2) {
					huffDwTable = JbigCodeTables.TABLE_5;
				}
				int t3 = huffTableBm();
				if (t3 == 0) {
					huffBmSizeTable = JbigCodeTables.TABLE_6;
				} else if (t3 == 1) {
					huffBmSizeTable = JbigCodeTables.TABLE_7;
				} else if (t3 == 2) {
					huffBmSizeTable = JbigCodeTables.TABLE_8;
				}
				int t4 = huffTableEx();
				if (t4 == 0) {
					huffAggInstTable = JbigCodeTables.TABLE_9;
				} else if (t4 == 1) {
					huffAggInstTable = JbigCodeTables.TABLE_10;
				}
				int t5 = huffTableRdx();
				if (t5 == 0) {
					huffRdxTable = JbigCodeTables.TABLE_9;
				} else if (t5 == 1) {
					huffRdxTable = JbigCodeTables.TABLE_10;
				}
				int t6 = huffTableRdy();
				if (t6 == 0) {
					huffRdyTable = JbigCodeTables.TABLE_9;
				} else if (t6 == 1) {
					huffRdyTable = JbigCodeTables.TABLE_10;
				}
				int t7 = huffTableRsize();
				if (t7 == 0) {
					huffRsizeTable = JbigCodeTables.TABLE_9;
				} else if (t7 == 1) {
					huffRsizeTable = JbigCodeTables.TABLE_10;
				}
				int t8 = huffTableRefine();
				if (t8 == 0) {
					huffFsTable = JbigCodeTables.TABLE_11;
				}
			}
		}

		JbigCodeTables huffmanDecoder = c.getTables();
		ArithmeticDecoder arithDecoder = c.getDecoderState();
		int[][] symcodetable = new int[36][4];
		int[][] rencodetable = new int[numSymbols + 1][4];
		BitReader bitReader = new BitReader(stream);
		int[][] absRenCodeTable;
		if (useHuffman) {
			// Thirty-two 4-bit lengths are read for the run-code table before the three repeat
			// codes.
			for (int i = 0; i < 32; i++) {
				symcodetable[i] = new int[]{i, bitReader.readBits(4), 0, 0};
			}
			symcodetable[32] = new int[]{0x103, bitReader.readBits(4), 2, 0};
			symcodetable[33] = new int[]{0x203, bitReader.readBits(4), 3, 0};
			symcodetable[34] = new int[]{0x20b, bitReader.readBits(4), 7, 0};
			symcodetable[35] = new int[]{0, 0, JbigCodeTables.BYTE_SIZE};
			symcodetable = JbigCodeTables.buildTable(symcodetable, 35);
			for (int i = 0; i < numSymbols; i++) {
				rencodetable[i] = new int[]{i, 0, 0, 0};
			}
			int i = 0;
			while (i < numSymbols) {
				int nTemp = huffmanDecoder.decodeValue(symcodetable, bitReader);
				// Codes above 0x200 are runs of zero lengths, e.g. 0x205 writes five zeros; runs
				// never pass numSymbols.
				if (nTemp > 0x200) {
					int nResetValue = 0;
					int nTimes = nTemp - 0x200;
					while (nTimes != 0 && i < numSymbols) {
						rencodetable[i++][1] = nResetValue;
						nTimes--;
					}
				} else if (nTemp > 0x100) {
					//repeat the previous code length
					if (i == 0) {
						throw new SQLException("Invalid JBIG2 text region code lengths");
					}
					int nTimes = nTemp - 0x100;
					while (nTimes != 0 && i < numSymbols) {
						rencodetable[i][1] = rencodetable[i - 1][1];
						nTimes--;
						i++;
					}
				} else {
					rencodetable[i++][1] = nTemp;
				}
			}
			// The sentinel row after the last symbol marks the end of the table for buildTable.
			rencodetable[numSymbols][1] = 0;
			rencodetable[numSymbols][2] = JbigCodeTables.BYTE_SIZE;
			absRenCodeTable = JbigCodeTables.buildTable(rencodetable, numSymbols);
			// Symbol codes start on a byte boundary after the length table.
			bitReader.alignToByte();
		} else {
			absRenCodeTable = null;
			// The arithmetic path uses the fixed-width symbol code of codeLength bits instead of a
			// Huffman table.
			arithDecoder.resetContexts(codeLength);
			arithDecoder.initDecoder(stream);
		}

		boolean refine = refAggFlag() != 0;
		int dhSelect = huffDhSelect();
		int contextFlag = contextUsed();
		int aggInstSelect = huffAggInstSelect();
		boolean bmSizeFlag = huffBmSizeSelect() != 0;
		int dwSelect = huffDwSelect();
		int offset = refDeltaX();
		int refinementFlag = useRefinement();

		if (refine) {
			arithDecoder.reuseRefineTable(refinementFlag, null);
		}
		Bitmap subParam = new Bitmap(regionWidth, regionHeight);
		subParam.decodeText(useHuffman,
				refine,
				symbolCount,

				dhSelect,
				numSymbols,
				absRenCodeTable,
				codeLength,
				inputSymbols,
				contextFlag,
				aggInstSelect,
				bmSizeFlag,

				dwSelect,
				offset,

				huffDhTable,
				huffDwTable,
				huffBmSizeTable,
				huffAggInstTable,
				huffRdxTable,
				huffRdyTable,
				huffRsizeTable,
				huffFsTable,

				refinementFlag,
				deltaHigh,
				deltaLow,

				huffmanDecoder,
				arithDecoder,
				bitReader
		);

		Bitmap outputRegionDecoder;
		// A refining segment draws into the existing page bitmap with the external combination
		// operator; otherwise the decoded region is kept as a new one under this segment number.
		if (refining) {
			Bitmap refRegionDecoder = c.findPageInfo(header.getPageAssociation()).getPageBitmap();
			int externalColoe = getCombinationOp();
			outputRegionDecoder = refRegionDecoder;
			outputRegionDecoder.combine(subParam, regionX, regionY, externalColoe);
		} else {
			outputRegionDecoder = subParam;
			outputRegionDecoder.setSegmentNumber(header.getSegmentNumber());
			c.addPage(outputRegionDecoder);
		}
	}
}

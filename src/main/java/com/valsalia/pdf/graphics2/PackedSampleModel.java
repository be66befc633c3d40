package com.valsalia.pdf.graphics2;

import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;

/**
 * Pixels of n components of any bit depth packed one after another with no padding, each row
 * starting on a byte boundary, as PDF image data lays them out (e.g. 3 x 4 bits).
 */
class PackedSampleModel extends SampleModel {
	private int bits;
	private int rowBytes;

	PackedSampleModel(int w, int h, int numBands, int bitsPerComponent) {
		super(DataBuffer.TYPE_BYTE, w, h, numBands);
		bits = bitsPerComponent;
		rowBytes = (w * numBands * bits + 7) / 8;
	}

	@Override
	public int getNumDataElements() {
		return getNumBands();
	}

	private long bitOffset(int x, int y, int b) {
		return (long) y * rowBytes * 8 + ((long) x * getNumBands() + b) * bits;
	}

	@Override
	public int getSample(int x, int y, int b, DataBuffer data) {
		long pos = bitOffset(x, y, b);
		int v = 0;
		for (int i = 0; i < bits; i++, pos++) {
			int bt = data.getElem((int) (pos >> 3));
			v = (v << 1) | ((bt >> (7 - (int) (pos & 7))) & 1);
		}
		return v;
	}

	@Override
	public void setSample(int x, int y, int b, int s, DataBuffer data) {
		long pos = bitOffset(x, y, b);
		for (int i = bits - 1; i >= 0; i--, pos++) {
			int index = (int) (pos >> 3);
			int shift = 7 - (int) (pos & 7);
			int bt = data.getElem(index) & ~(1 << shift);
			data.setElem(index, bt | (((s >> i) & 1) << shift));
		}
	}

	@Override
	public Object getDataElements(int x, int y, Object obj, DataBuffer data) {
		byte[] out = obj == null ? new byte[getNumBands()] : (byte[]) obj;
		for (int b = 0; b < getNumBands(); b++) {
			out[b] = (byte) getSample(x, y, b, data);
		}
		return out;
	}

	@Override
	public void setDataElements(int x, int y, Object obj, DataBuffer data) {
		byte[] in = (byte[]) obj;
		for (int b = 0; b < getNumBands(); b++) {
			setSample(x, y, b, in[b] & 0xFF, data);
		}
	}

	@Override
	public int getSampleSize(int band) {
		return bits;
	}

	@Override
	public int[] getSampleSize() {
		int[] s = new int[getNumBands()];
		java.util.Arrays.fill(s, bits);
		return s;
	}

	@Override
	public SampleModel createCompatibleSampleModel(int w, int h) {
		return new PackedSampleModel(w, h, getNumBands(), bits);
	}

	@Override
	public SampleModel createSubsetSampleModel(int[] bands) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DataBuffer createDataBuffer() {
		return new java.awt.image.DataBufferByte(rowBytes * getHeight());
	}
}

/*
 * Encrypted storage: a decorator that keeps the data of the wrapped stream encrypted block by
 * block with the cipher of com.valsalia.security (DES, TRIDES, BLOWFISH or AES by the cryptType
 * method number) and presents it decrypted. The wrapped stream starts with a header of
 * HEADER_SIZE bytes: a marker, the method, the length of the stored key (0 unless storeCryptKey),
 * the plain data length and the stored key. Positions of this stream are positions in the data
 * after the header; the data is kept in whole cipher blocks.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteUtil;
import com.valsalia.security.BlockCipher;

import java.sql.SQLException;

public class CryptFile extends CachedStreamBase {
	private static final byte[] MARKER = {'C', 'R', 'Y', 'P'};
	protected static final int HEADER_SIZE = 128;
	private static final int MAX_STORED_KEY = HEADER_SIZE - 14;

	private final BlockCipher cipher;
	private final int blockSize;
	private long dataLength;
	private long position;

	public static boolean isCryptFile(RandomAccessStorage storage) throws SQLException {
		if(storage.length() < HEADER_SIZE)
			return false;
		final byte[] marker = new byte[MARKER.length];
		storage.readFully(0, marker, 0, marker.length);
		for(int i = 0; i < marker.length; i++)
			if(marker[i] != MARKER[i])
				return false;
		return true;
	}

	/**
	 * Header of an empty encrypted storage for the method (count) and key (data) of config; the key
	 * is stored when config.complete (storeCryptKey) is set.
	 */
	public static byte[] createHeader(BufferHolder config) {
		final byte[] header = new byte[HEADER_SIZE];
		System.arraycopy(MARKER, 0, header, 0, MARKER.length);
		header[4] = (byte)config.count;
		if(config.complete && config.data != null && config.data.length <= MAX_STORED_KEY) {
			header[5] = (byte)config.data.length;
			System.arraycopy(config.data, 0, header, 14, config.data.length);
		}
		return header;
	}

	public CryptFile(RandomAccessStorage storage, BufferHolder config) throws SQLException {
		super(storage);
		final byte[] header = new byte[HEADER_SIZE];
		storage.readFully(0, header, 0, HEADER_SIZE);
		byte[] key = config == null ? null : config.data;
		if(header[5] > 0) {
			key = new byte[header[5]];
			System.arraycopy(header, 14, key, 0, key.length);
		}
		cipher = BlockCipher.createCipher(key, header[4]);
		blockSize = cipher.getBlockSize();
		dataLength = ByteUtil.readLong(header, 6, 8);
	}

	protected long mapOffset(long offset) {
		return offset + HEADER_SIZE;
	}

	public void seek(long position) throws SQLException {
		this.position = position;
	}

	protected long physicalLength() throws SQLException {
		return dataLength;
	}

	protected void setLength(long length) throws SQLException {
		if(length < dataLength) {
			// The block that the new end falls into is kept, with the bytes after the new end zeroed.
			if(length % blockSize != 0) {
				final long start = length / blockSize * blockSize;
				final byte[] block = new byte[blockSize];
				readBlocks(start, block);
				java.util.Arrays.fill(block, (int)(length - start), blockSize, (byte)0);
				cipher.encrypt(block, 0, blockSize, block, 0);
				wrapped.seek(HEADER_SIZE + start);
				wrapped.write(block, 0, blockSize);
			}
			wrapped.setLength(HEADER_SIZE + roundUp(length));
		} else if(length > dataLength) {
			final byte[] zero = new byte[blockSize];
			cipher.encrypt(zero, 0, blockSize, zero, 0);
			wrapped.seek(HEADER_SIZE + roundUp(dataLength));
			for(long p = roundUp(dataLength); p < roundUp(length); p += blockSize)
				wrapped.write(zero, 0, blockSize);
		}
		setDataLength(length);
	}

	private long roundUp(long length) {
		return (length + blockSize - 1) / blockSize * blockSize;
	}

	private void setDataLength(long length) throws SQLException {
		dataLength = length;
		final byte[] b = new byte[8];
		ByteUtil.writeLong(length, b, 0, 8);
		wrapped.seek(6);
		wrapped.write(b, 0, 8);
	}

	/**
	 * Reads and decrypts the whole blocks from start (a block boundary) into block; blocks past
	 * the stored data stay zero.
	 */
	private void readBlocks(long start, byte[] block) throws SQLException {
		final long stored = roundUp(dataLength);
		final int n = (int)Math.max(0, Math.min(block.length, stored - start));
		java.util.Arrays.fill(block, (byte)0);
		if(n > 0) {
			wrapped.seek(HEADER_SIZE + start);
			int done = 0;
			while(done < n) {
				final int r = wrapped.read(block, done, n - done);
				if(r <= 0)
					break;
				done += r;
			}
			cipher.decrypt(block, 0, n, block, 0);
		}
	}

	public int read(byte[] buffer, int offset, int length) throws SQLException {
		if(position >= dataLength)
			return -1;
		if(length > dataLength - position)
			length = (int)(dataLength - position);
		final long start = position / blockSize * blockSize;
		final byte[] block = new byte[(int)(roundUp(position + length) - start)];
		readBlocks(start, block);
		System.arraycopy(block, (int)(position - start), buffer, offset, length);
		position += length;
		return length;
	}

	public void write(byte[] buffer, int offset, int length) throws SQLException {
		if(length <= 0)
			return;
		if(position > dataLength)
			setLength(position);
		final long start = position / blockSize * blockSize;
		final byte[] block = new byte[(int)(roundUp(position + length) - start)];
		readBlocks(start, block);
		System.arraycopy(buffer, offset, block, (int)(position - start), length);
		cipher.encrypt(block, 0, block.length, block, 0);
		wrapped.seek(HEADER_SIZE + start);
		wrapped.write(block, 0, block.length);
		position += length;
		if(position > dataLength)
			setDataLength(position);
	}
}

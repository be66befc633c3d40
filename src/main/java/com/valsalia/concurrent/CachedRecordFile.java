package com.valsalia.concurrent;

import com.valsalia.global.BoundedCache;
import com.valsalia.global.ByteSerialBuffer;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CustomSerializer;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ThreadPool;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Append-only record file opened lazily on first write. Records are either length-prefixed at
 * writePosition_ or addressed by a 12-byte reference holding position and size. writePosition_
 * starts at 0 on every instance, so a new instance writes from the start of the file.
 */
public class CachedRecordFile {
	private transient ThreadPool database_;
	private transient StorageConfig fileLocation_;
	private transient long writePosition_ = 0;
	private transient ByteSerialBuffer readBuffer_;
	private transient ByteSerialBuffer writeBuffer_;
	private transient volatile RandomAccessFile file_ = null;
	private transient boolean cacheEnabled_;
	private transient BoundedCache cache_;
	protected final transient CustomSerializer context_;

	/**
	 * Only stores its arguments; the file is not opened until open() or a write method runs.
	 */
	public CachedRecordFile(ThreadPool db, StorageConfig fileLocation, boolean cached, CustomSerializer serializerContext) {
		database_ = db;
		fileLocation_ = fileLocation;
		cacheEnabled_ = cached;
		readBuffer_ = new ByteSerialBuffer();
		writeBuffer_ = new ByteSerialBuffer();
		context_ = serializerContext;
	}

	/**
	 * Double-checked lazy open, so concurrent callers create at most one RandomAccessFile and one
	 * cache.
	 */
	public void open() throws SQLException {
		if (file_ == null) {
			synchronized (this) {
				if (file_ == null) {
					AbstractFile abstractFile_ = DbFileOps.createTempFile("HXTT", fileLocation_);
					if (cacheEnabled_) {
						// Only created when caching was requested. Read paths call cache_ only
						// after checking cacheEnabled_.
						cache_ = new BoundedCache(1024, fileLocation_.maxCachePages);
					}
					try {
						file_ = new RandomAccessFile(((LocalFile) abstractFile_).file, "rw");
					} catch (IOException e) {
						throw DriverRegistry.newSqlException(e.toString(), 393216);
					}
				}
			}
		}
	}

	protected void finalize() {
		close();
	}

	/**
	 * Clears the location as well, so a closed instance cannot be reopened by open(). Turning
	 * cacheEnabled_ off keeps later reads from touching the null cache_.
	 */
	public void close() {
		fileLocation_ = null;
		if (file_ != null) {
			try {
				file_.close();
			} catch (IOException e) {
				// do nothing
			}
			file_ = null;
		}
		if (cache_ != null) {
			cache_ = null;
			cacheEnabled_ = false;
		}
	}

	/**
	 * Appends a length-prefixed object at the end of the file and
	 * stores the negated write position in pos[off..off+3].
	 * <pre>
	 * [ int size ][ Object data ]
	 * </pre>
	 */
	public void writeObject(Object X, byte pos[], int off) throws SQLException {
		open();
		synchronized (writeBuffer_) {
			// Reserves the 4-byte length prefix. It is filled in after serialization, once the
			// payload size is known.
			writeBuffer_.setSize(4);
			writeBuffer_.writeObjectWith(X, context_);
			// The prefix excludes itself. Example: a 20-byte payload gives size 24 and prefix 20.
			writeBuffer_.putInt(0, writeBuffer_.getSize() - 4);
			// The negated start is stored before the bytes are written, so pos holds it even if
			// the write throws. Example: a record at offset 100 is stored as -100. The cast
			// truncates offsets beyond int range.
			ByteUtil.writeInt((int) -writePosition_, pos, off, 4);
			synchronized (file_) {
				try {
					file_.seek(writePosition_);
					file_.write(writeBuffer_.getBuffer(), 0, writeBuffer_.getSize());
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			// Advanced only after a successful write. On an IOException the next record overwrites
			// the same spot.
			writePosition_ += writeBuffer_.getSize();
		}
	}

	/**
	 * Appends a length-prefixed byte array at the end of the file and
	 * stores the negated write position in pos[off..off+3].
	 *   <pre>
	 * [ int size ][ byte data ]
	 * </pre>
	 */
	public void writeBytes(byte data[], byte pos[], int off) throws SQLException {
		open();
		synchronized (writeBuffer_) {
			// The prefix and the data go out as two writes under separate file locks. Holding
			// writeBuffer_ keeps other writers from interleaving between them.
			writeBuffer_.putInt(0, data.length);
			synchronized (file_) {
				try {
					file_.seek(writePosition_);
					file_.write(writeBuffer_.getBuffer(), 0, 4);
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			ByteUtil.writeInt((int) -writePosition_, pos, off, 4);
			// Data begins right after the 4-byte prefix. Example: a prefix at 100 puts data at
			// 104, and the next record at 104 + length.
			writePosition_ += 4;
			synchronized (file_) {
				try {
					file_.seek(writePosition_);
					file_.write(data, 0, data.length);
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			writePosition_ += data.length;
		}
	}

	/**
	 * Reads the length prefix of the record at pos, under both readBuffer_ and file_.
	 */
	private int readSize(int pos) throws SQLException {
		synchronized (readBuffer_) {
			synchronized (file_) {
				try {
					file_.seek(pos);
					// The return value of read is ignored, so a short read at end of file leaves stale
					// bytes in the buffer.
					file_.read(readBuffer_.getBufferWithCapacity(4), 0, 4);
					return readBuffer_.readInt(0);
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
		}
	}

	/**
	 * Read an object from a position
	 * @param pos file position
	 */
	public Object readObject(int pos) throws SQLException {
		// Cached objects are keyed by the record start, the offset of the length prefix.
		if (cacheEnabled_) {
			Object obj = cache_.get(pos);
			if (obj != null) {
				return obj;
			}
		}
		int size = readSize(pos);
		// Skips the length prefix to reach the payload.
		pos += 4;
		Object ret;
		// The payload read, setSize and deserialization share readBuffer_ and must not interleave
		// with other readers.
		synchronized (readBuffer_) {
			synchronized (file_) {
				try {
					file_.seek(pos);
					file_.read(readBuffer_.getBufferWithCapacity(size), 0, size);
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			readBuffer_.setSize(size);
			ret = readBuffer_.readObjectWith(context_);
		}
		return ret;
	}

	/**
	 * Read an object from a position and cache it
	 * @param pos file position
	 */
	public Object readObjectAt(int pos) throws SQLException {
		if (cacheEnabled_) {
			Object obj = cache_.get(pos);
			if (obj != null) {
				return obj;
			}
		}
		int size = readSize(pos);
		pos += 4;
		synchronized (readBuffer_) {
			synchronized (file_) {
				try {
					file_.seek(pos);
					file_.read(readBuffer_.getBufferWithCapacity(size), 0, size);
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			readBuffer_.setSize(size);
			if (cacheEnabled_) {
				Object ret = readBuffer_.readObjectWith(context_);
				// cache under the record start, the key used for lookups
				cache_.put(pos - 4, ret);
				return ret;
			} else {
				return readBuffer_.readObjectWith(context_);
			}
		}
	}

	/**
	 * A help function to read in a byte array stored with
	 * writeBytes
	 * @param pos file position
	 */
	public byte[] readBytes(int pos) throws SQLException {
		int size = readSize(pos);
		byte buf[] = new byte[size];
		pos += 4;
		synchronized (file_) {
			try {
				file_.seek(pos);
				file_.read(buf, 0, size);
			} catch (IOException e) {
				throw DriverRegistry.newSqlException(e.toString(), 393216);
			}
		}
		return buf;
	}

	/**
	 * A help function to read in a byte array stored with
	 * writeBytes
	 * @param pos file position
	 * @param buf buffer read into
	 * @param off offset in the buffer
	 * @return actual size read into this buffer
	 */
	public int readInto(int pos, byte buf[], int off) throws SQLException {
		// buf must have room for size bytes from off.
		int size = readSize(pos);
		pos += 4;
		synchronized (file_) {
			try {
				file_.seek(pos);
				file_.read(buf, off, size);
			} catch (IOException e) {
				throw DriverRegistry.newSqlException(e.toString(), 393216);
			}
		}
		return size;
	}

	/**
	 * Always append a record to a file.
	 * @return the position the record was written at.
	 *   <pre>
	 * [ int size ][ Object data ]
	 * </pre>
	 */
	public long append(Object X) throws SQLException {
		open();
		long ret;
		synchronized (writeBuffer_) {
			writeBuffer_.setSize(4);
			writeBuffer_.writeObjectWith(X, context_);
			writeBuffer_.putInt(0, writeBuffer_.getSize() - 4);
			// Returns the start of the length prefix, which readObject and readObjectAt take as
			// their position.
			ret = writePosition_;
			synchronized (file_) {
				try {
					file_.seek(writePosition_);
					file_.write(writeBuffer_.getBuffer(), 0, writeBuffer_.getSize());
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			writePosition_ += writeBuffer_.getSize();
		}
		return ret;
	}

	/**
	 * Appends an object at the end of the file and stores a reference
	 * to it in ref[off..off+11].
	 * The pos gets stored as [1]-[8].
	 * The size of the written data gets stored as [9]-[11].
	 *   <pre>
	 * [ byte type ][ long pos ][ int size ]
	 * </pre>
	 */
	public void writeObjectRef(Object X, byte ref[], int off) throws SQLException {
		open();
		synchronized (writeBuffer_) {
			// Reference records carry no length prefix; their size lives in the reference instead.
			writeBuffer_.setSize(0);
			writeBuffer_.writeObjectWith(X, context_);
			synchronized (file_) {
				try {
					file_.seek(writePosition_);
					file_.write(writeBuffer_.getBuffer(), 0, writeBuffer_.getSize());
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			// Marker byte first, then the 8-byte position at off+1..off+8 and the size at
			// off+9..off+11.
			ref[off] = -1;
			ByteUtil.writeLong(writePosition_, ref, off + 1, 8);
			// Only 3 bytes hold the size, so sizes up to 16777215 fit.
			ByteUtil.writeInt(writeBuffer_.getSize(), ref, off + 9, 3);
			writePosition_ += writeBuffer_.getSize();
		}
	}

	/**
	 * Appends a byte array at the end of the file and stores a reference
	 * to it in ref[off..off+11].
	 *   <pre>
	 * [ byte type ][ long pos ][ int size ]
	 * </pre>
	 */
	public void writeBytesRef(byte data[], byte ref[], int off) throws SQLException {
		open();
		synchronized (writeBuffer_) {
			synchronized (file_) {
				try {
					file_.seek(writePosition_);
					file_.write(data, 0, data.length);
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			ref[off] = -1;
			ByteUtil.writeLong(writePosition_, ref, off + 1, 8);
			ByteUtil.writeInt(data.length, ref, off + 9, 3);
			writePosition_ += data.length;
		}
	}

	public Object readObjectRef(byte ref[], int off) throws SQLException {
		long pos = ByteUtil.readLong(ref, off + 1, 8);
		// The cache uses int keys, so positions at or beyond Integer.MAX_VALUE bypass it.
		if (cacheEnabled_ && pos < Integer.MAX_VALUE) {
			Object obj = cache_.get((int) pos);
			if (obj != null) {
				return obj;
			}
		}

		// Read back unsigned, matching the 3-byte size field.
		int size = ByteUtil.readUnsigned(ref, off + 9, 3);
		Object ret;
		synchronized (readBuffer_) {
			synchronized (file_) {
				try {
					file_.seek(pos);
					file_.read(readBuffer_.getBufferWithCapacity(size), 0, size);
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			readBuffer_.setSize(size);
			ret = readBuffer_.readObjectWith(context_);
		}
		return ret;
	}

	public Object readObjectRefAndCache(byte ref[], int off) throws SQLException {
		long pos = ByteUtil.readLong(ref, off + 1, 8);
		if (cacheEnabled_ && pos < Integer.MAX_VALUE) {
			Object obj = cache_.get((int) pos);
			if (obj != null) {
				return obj;
			}
		}
		int size = ByteUtil.readUnsigned(ref, off + 9, 3);
		synchronized (readBuffer_) {
			synchronized (file_) {
				try {
					file_.seek(pos);
					file_.read(readBuffer_.getBufferWithCapacity(size), 0, size);
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			readBuffer_.setSize(size);
			if (cacheEnabled_ && pos < Integer.MAX_VALUE) {
				Object ret = readBuffer_.readObjectWith(context_);
				cache_.put((int) pos, ret);
				return ret;
			} else {
				return readBuffer_.readObjectWith(context_);
			}
		}
	}

	/**
	 * A help function to read in a byte array stored with
	 * writeBytesRef
	 * @param ref reference object
	 * @param off reference offset
	 * @return byte array read out
	 */
	public byte[] readBytesRef(byte ref[], int off) throws SQLException {
		long pos = ByteUtil.readLong(ref, off + 1, 8);
		int size = ByteUtil.readUnsigned(ref, off + 9, 3);
		byte[] buf = new byte[size];
		synchronized (file_) {
			try {
				file_.seek(pos);
				file_.read(buf, 0, size);
			} catch (IOException e) {
				throw DriverRegistry.newSqlException(e.toString(), 393216);
			}
		}
		return buf;
	}

	/**
	 * A help function to read in a byte array stored with
	 * writeBytesRef
	 * @param ref reference data
	 * @param off ref offset
	 * @param buf buffer read into
	 * @param bOff destination offset
	 * @return actual size read into this buffer
	 */
	public int readBytesRefInto(byte ref[], int off, byte[] buf, int bOff) throws SQLException {
		long pos = ByteUtil.readLong(ref, off + 1, 8);
		int size = ByteUtil.readUnsigned(ref, off + 9, 3);
		synchronized (file_) {
			try {
				file_.seek(pos);
				file_.read(buf, bOff, size);
			} catch (IOException e) {
				throw DriverRegistry.newSqlException(e.toString(), 393216);
			}
		}
		return size;
	}

	public int readBytesRefIntoBuffer(byte ref[], int off, ByteSerialBuffer buf, int bOff) throws SQLException {
		long pos = ByteUtil.readLong(ref, off + 1, 8);
		int size = ByteUtil.readUnsigned(ref, off + 9, 3);
		synchronized (file_) {
			try {
				file_.seek(pos);
				// Grows the buffer so it covers bOff + size before reading into it at bOff.
				file_.read(buf.getBufferWithCapacity(bOff + size), bOff, size);
			} catch (IOException e) {
				throw DriverRegistry.newSqlException(e.toString(), 393216);
			}
		}
		return size;
	}

	/**
	 * Read at a fixed position. Reads up to 512 bytes first and
	 * fetches the rest of the record only when it is longer.
	 * @param pos reference at
	 */
	public Object readObjectAtOffset(long pos) throws SQLException {
		if (cacheEnabled_ && pos < Integer.MAX_VALUE) {
			Object obj = cache_.get((int) pos);
			if (obj != null) {
				return obj;
			}
		}


		synchronized (readBuffer_) {
			int lread;
			synchronized (file_) {
				try {
					file_.seek(pos);
					// lread is the byte count actually read and may be under 512 near end of file.
					lread = file_.read(readBuffer_.getBufferWithCapacity(512), 0, 512);
				} catch (IOException e) {
					throw DriverRegistry.newSqlException(e.toString(), 393216);
				}
			}
			// The first 4 bytes are the length prefix written by append. The full record spans
			// ltotal + 4 bytes.
			int ltotal = ByteUtil.readUnsigned(readBuffer_.getBuffer(), 0, 4);
			// Example: ltotal 1000 with lread 512 fetches the remaining 492 bytes, appended at
			// offset 512.
			if (ltotal + 4 > lread) {
				synchronized (file_) {
					try {
						file_.seek(pos + lread);
						file_.read(readBuffer_.getBufferWithCapacity(ltotal + 4), lread, ltotal + 4 - lread);
					} catch (IOException e) {
						throw DriverRegistry.newSqlException(e.toString(), 393216);
					}
				}
			}
			int offset[] = new int[3];
			// Deserialization starts past the 4-byte length prefix.
			offset[0] = 4;
			if (cacheEnabled_ && pos < Integer.MAX_VALUE) {
				Object ret = ByteSerialBuffer.readValueWith(readBuffer_.getBuffer(), offset, context_);
				cache_.put((int) pos, ret);
				return ret;
			} else {
				return ByteSerialBuffer.readValueWith(readBuffer_.getBuffer(), offset, context_);
			}
		}

	}
}

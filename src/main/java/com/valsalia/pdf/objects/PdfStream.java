/*
 * A PDF stream: a dictionary plus a BinaryStream of content, which is either a window on a larger
 * binary source or bytes held in memory. Decoding runs through StreamFilters and is cached softly
 * together with the filter indexes it used, and each caller gets a clone of the cached result.
 * reload re-encodes the content in place. Equality resolves the other object first and then needs
 * both the dictionary and the content to match.
 */
package com.valsalia.pdf.objects;

import com.valsalia.concurrent.ByteArrayStream;
import com.valsalia.concurrent.BinaryStream;
import com.valsalia.global.CacheMap;
import com.valsalia.global.TypeConverter;
import com.valsalia.pdf.encryption.FilterContext;
import com.valsalia.pdf.filter.StreamFilters;
import com.valsalia.pdf.stream.RangeStreamSource;

import java.lang.ref.SoftReference;
import java.sql.SQLException;

public class PdfStream extends PdfDictionary {

	@Override
	public boolean equals(Object o) {
		if (o instanceof PdfObject) {
			try {
				// Resolving first lets a reference to an equal stream compare as equal, and a
				// failure to resolve counts as not equal.
				o = ((PdfObject) o).resolve();
				if (o instanceof PdfStream) {
					if (super.equals(o)) {
						return content.equals(((PdfStream) o).content);
					}
				}
				return false;
			} catch (SQLException ex) {
				return false;
			}
		}
		return false;
	}

	public BinaryStream copyContent() throws SQLException {
		return (BinaryStream) content.clone();
	}

	public byte[] getData() throws SQLException {
		if (content != null) {
			// Returns the stored content, still encoded, or null when there is no content.
			return content.readFullBytes();
		}
		return null;
	}

	public void reload(int[] indexes) throws SQLException {
		if (content != null) {
			synchronized (this) {
				// The content is rewound because encodeStream reads it from its current position.
				content.seek(0L);
				content = StreamFilters.encodeStream(this, content, indexes,
						null); // encrypted when written, under its object number
			}
		}
	}

	// only data read from the file is encrypted
	private FilterContext getContext() {
		// In-memory content built from bytes gets no filter context, and neither does a stream
		// without a source.
		return getSource() != null && content instanceof RangeStreamSource ? getSource().getFilterContext() : null;
	}

	public PdfStream(ObjectSource source, BinaryStream stream) {
		super(source);
		setType(TYPE_STREAM);
		this.content = stream;
	}

	public PdfStream(CacheMap dict, byte[] data) {
		super(null, dict);
		setType(TYPE_STREAM);
		this.content = new ByteArrayStream(data);
	}

	/**
	 * Shares the holder's map and id, and exposes length bytes of clob starting at offset as the
	 * content.
	 */
	public PdfStream(PdfDictionary holder, BinaryStream clob, long offset, int length) {
		super(holder.getSource(), holder.getMap());
		setType(TYPE_STREAM);
		setId(holder.getId());
		this.content = new RangeStreamSource(clob, offset, length);
	}

	public BinaryStream getDecoded() throws SQLException {
		return decode(null);
	}

	public byte[] getDecodedBytes() throws SQLException {
		if (content != null) {
			BinaryStream decoded = getDecoded();
			if (decoded != null) {
				return decoded.readFullBytes();
			}
		}
		return null;
	}

	// Decoded content is cached softly per set of filter indexes.
	protected BinaryStream decode(int[] indexes) throws SQLException {
		BinaryStream decoded = null;
		synchronized (this) {
			// A cached result is used only when the requested filter indexes match the ones it was
			// decoded with.
			if ((cachedRef != null) && TypeConverter.arrayEquals(indexes, cachedIndex, false)) {
				decoded = (BinaryStream) cachedRef.get();
			}
		}
		if (decoded == null) { 
			synchronized (this) {
				// Checked again here, since the cache may have been filled between the two
				// synchronized blocks.
				if (cachedRef != null && TypeConverter.arrayEquals(indexes, cachedIndex, false)) {
					decoded = (BinaryStream) cachedRef.get();
				}
				if (decoded == null) {
					// Locking content keeps the rewind and the decode from interleaving with other
					// users of the same stream position.
					synchronized (content) {
						content.seek(0L);
						decoded = StreamFilters.decodeStream(this, content, indexes, getContext());
					}
					// The indexes are stored with the result, so a call with other indexes decodes
					// again and replaces this entry.
					cachedIndex = indexes;
					cachedRef = new SoftReference(decoded);
				}
			}
		}
		// Callers get a clone rather than the cached object.
		return (BinaryStream) decoded.clone();
	}

	private SoftReference cachedRef;
	private int[] cachedIndex = null;

	private BinaryStream content;
}

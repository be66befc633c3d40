/*
 * Base for objects that may carry an ObjectId and an ObjectSource, holding a softly cached
 * resolved value. resolveValue uses double-checked locking on the object, and only a
 * PdfIndirectRef with a positive object number ever asks the source for its target. Equality and
 * hashing follow the id when the object number is positive and fall back to identity otherwise.
 * setId drops the cached value when an object that was already numbered gets a new id.
 */
package com.valsalia.pdf.objects;

import java.lang.ref.SoftReference;
import java.sql.SQLException;

public class PdfLazyObject extends PdfBaseObject {

    public void setCache(Object value) {
        this.resolvedRef = new SoftReference(value);
    }

    public Object getCache() {
        return this.resolvedRef == null ? null : this.resolvedRef.get();
    }

    public Object resolveValue() throws SQLException {
        Object value = this.resolvedRef == null ? null : this.resolvedRef.get();
        // The unlocked read lets an already cached value skip the lock. Objects without a positive
        // number never load anything.
        if (value == null && this.getObjectNumber() > 0) {
            synchronized(this) {
                // The read is repeated under the lock because another thread may have filled the
                // cache since the first check.
                value = this.resolvedRef == null ? null : this.resolvedRef.get();
                if (value == null) {
                    if (this instanceof PdfIndirectRef) {
                        value = this.source.getObject(this.getId());
                        if (value instanceof PdfIndirectRef) {
                            // A chain of references is followed recursively to its end, so the
                            // cache holds the final target rather than an intermediate reference.
                            value = ((PdfIndirectRef)value).resolveValue();
                        }
                    }

                    // A null result is also stored, but as a SoftReference to null, so it reads
                    // back as a miss and the next call asks the source again.
                    this.setCache(value);
                }
            }
        }

        // PdfNull.NULL stays in the cache, but callers receive plain null for it.
        if (value == PdfNull.NULL) {
            value = null;
        }

        return value;
    }

    /**
     * A reference is resolved once its target is loaded; other objects are their own value.
     */
    public boolean isResolved() {
        return !(this instanceof PdfIndirectRef) || (this.resolvedRef != null && this.resolvedRef.get() != null);
    }

    public ObjectSource getSource() {
        return this.source;
    }

    public ObjectId getId() {
        return this.id;
    }

    public int getObjectNumber() {
        return this.id == null ? -1 : this.id.getObjectNumber();
    }

    public int getGeneration() {
        return this.id == null ? -1 : this.id.getGeneration();
    }

    public void setId(ObjectId newId) {
        // The cached value belongs to the old id, so it is dropped before the id changes. The
        // instanceof test amounts to a non-null check.
        if (this.id != null && this.id.getObjectNumber() > 0 && this.resolvedRef instanceof SoftReference) {
            this.resolvedRef = null;
        }

        this.id = newId;
    }

    protected PdfLazyObject(byte type, ObjectSource source) {
        super(type);
        this.id = null;
        this.source = source;
    }

    @Override
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // Objects without a positive number have no usable identity, so only the same instance is
        // equal. Otherwise any PdfLazyObject or ObjectId with the same number and generation
        // matches, in line with hashCode.
        if (this.getObjectNumber() <= 0) {
            return this == other;
        } else {
            PdfLazyObject otherObject;
            if (other instanceof PdfLazyObject) {
                otherObject = (PdfLazyObject)other;
                return otherObject.getObjectNumber() == this.getObjectNumber() && otherObject.getGeneration() == this.getGeneration();
            } else if (other instanceof ObjectId) {
                ObjectId otherId = (ObjectId)other;
                return otherId.getObjectNumber() == this.getObjectNumber() && otherId.getGeneration() == this.getGeneration();
            } else {
                return false;
            }
        }
    }

    private SoftReference resolvedRef;

    private final ObjectSource source;
    private ObjectId id;
}

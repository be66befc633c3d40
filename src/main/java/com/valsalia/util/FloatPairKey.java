/*
 * Wraps a key object with a float ratio and offset, so that a key can be matched together with a
 * pair of scale values.
 */
package com.valsalia.util;

class FloatPairKey {
    protected Object key;
    protected float ratio, offset;
    protected FloatPairKey(Object key, float ratio, float offset) {
        this.key = key;
        this.ratio = ratio;
        this.offset = offset;
    }
    @Override
    public boolean equals(Object anObject) {
        if (anObject instanceof FloatPairKey) {
            FloatPairKey other = (FloatPairKey) anObject;
            return this.ratio == other.ratio &&
                this.offset == other.offset &&
                this.key.equals(other.key);
        } else {
            return key.equals(anObject);
        }
    }
}

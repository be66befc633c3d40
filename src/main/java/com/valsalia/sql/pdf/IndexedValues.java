/*
 * Holds one row of cell values keyed by column index, in two forms. The general form pairs
 * indexes[i] with values[i], and getValue returns the first match or null. The single form comes
 * from the (int, Object) constructor: values[0] holds the boxed index and values[1] holds the
 * value, so getValue returns values[0] for cell 0 and values[1] for any other cell.
 */
package com.valsalia.sql.pdf;

import com.valsalia.global.CloneInterface;

/**
 * One or more PDF values as a row of data.
 */
public class IndexedValues implements CloneInterface {
    public int[] indexes;
    public Object[] values;
    private boolean singleValue;
    private final static int[] singleIndexes = new int[]{0, 2};

    public Object getValue(int cellIndex) {
        if (this.singleValue) {
            switch (cellIndex) {
                case 0:
                    return this.values[0];
                default:
                    return this.values[1];
            }
        }
        for (int i = 0; i < this.indexes.length; i++) {
            if (this.indexes[i] == cellIndex) {
                return this.values[i];
            }
        }
        return null;
    }

    public IndexedValues(int index, Object value) {
        this(singleIndexes, new Object[]{new Integer(index), value});
        this.singleValue = true;
    }

    public IndexedValues(int[] indexes, Object[] values) {
        this.indexes = indexes;
        this.values = values;
    }

    @Override
    public Object clone() {
        // The general form shares its arrays with the copy. The single form gets a copied array
        // and a cloned value, so values[1] must implement CloneInterface or the cast throws.
        IndexedValues result = new IndexedValues(this.indexes, this.values);
        if (this.singleValue) {
            result.singleValue = true;
            result.values = this.values.clone();
            result.values[1] = ((CloneInterface) result.values[1]).clone();
        }
        return result;
    }
}

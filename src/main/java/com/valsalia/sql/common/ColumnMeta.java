/*
 * Holds the properties of one column: a java.sql.Types-style type code, length, precision, scale,
 * nullability, flags, an optional preset value and, for array columns, the element type and
 * dimensions. Subclasses supply the declaration text, which serves as toString and as the String
 * that equals compares against. getDisplaySize and getTypeName derive metadata from the type code
 * that size() returns. addTypeArg turns a scalar column into an array column by moving its type
 * into typeArgs.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.Sized;

import java.sql.Types;

/**
 * The meta data of a column.
 *
 */
public abstract class ColumnMeta implements Sized, Cloneable {

    /**
     * The type of this column.
     */
    private transient int type;

    /**
     * The length of this column.
     */
    private transient int length;

    /**
     * The precision of this column.
     */
    private transient int precision;

    /**
     * The scale of this column.
     */
    private transient int scale = -1;

    /**
     * The nullable property of this column, as in ResultSetMetaData.
     */
    private transient int nullable = 2;

    private transient boolean autoIncrement;
    /**
     * Set by setValue even when the value is null, so a caller can tell an explicit null from no
     * value at all; copyFrom carries it over together with value.
     */
    private transient boolean valueSet = false;
    private transient Object value;
    private transient boolean signed = false;
    private transient boolean searchable = false;
    private boolean readOnly;
    private transient boolean primaryKey;
    
    private transient String tableName;
	/**
	 * Null until addTypeArg runs; then holds the element type, its precision and its scale at
	 * indices 0 to 2, followed by one entry per array dimension, which getTypeName reads back.
	 */
	private transient int[] typeArgs;

    /**
     * Get a string representing this column.
     * This method just return the declaration of the column.
     */
    @Override
    public String toString() {
        return getDeclaration();
    }

    public abstract String getDeclaration();

    /**
     * The name the column is declared with.
     */
    public String getName() {
        return getDeclaration();
    }

    public String describe(String nameOfThis) {
        return getDeclaration();
    }

    @Override
    public final int size() {
        return type;
    }
    
    public final int getType() {
        return type;
    }

    public int getSqlType() {
        return type;
    }

    public final void setType(int type) {
    	this.type = type;
    }
    
    public int getLength() {
        return length;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    /**
     * Fixed widths are returned for boolean, integer, floating, date and time codes and for codes
     * 1112 and 1116, while long and LOB codes, among others, report 0. NUMERIC and DECIMAL use
     * precision when it is positive; otherwise they break out and, like any unlisted code, fall
     * back to getLength, e.g. DECIMAL with precision 0 and length 18 gives 18.
     */
    public int getDisplaySize() {
        switch (size()) {
        case Types.BIT:
        case Types.BOOLEAN:
            return 5;

        case Types.TINYINT:
        case 1116:
            return 4;

        case Types.BIGINT:
        case Types.FLOAT:
        case Types.DOUBLE:
            return 20;

        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case 1113:
        case 1114:
        case 1117:
        case 1118:
        case 1132:
        case 1133:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
        case Types.CLOB:
            return 0;

        case Types.NUMERIC:
        case Types.DECIMAL:
            if (precision > 0) {
                return precision;
            }
            break;

        case Types.INTEGER:
            return 11;

        case Types.SMALLINT:
            return 6;

        case Types.DATE:
            return 10;

        case Types.TIME:
            return 12;

        case Types.TIMESTAMP:
            return 20;

        case 1112:
            return 21;

        default:
            break;
        }
        return getLength();
    }

    public final int getPrecision() {
        return precision;
    }

    public final void setPrecision(int precision) {
        this.precision = precision;
    }

    public final int getScale() {
        return scale;
    }

    public final void setScale(int scale) {
        this.scale = scale;
    }

    public final int getNullable() {
        return nullable;
    }

    public final void setNullable(int nullable) {
        this.nullable = nullable;
    }

    public final boolean isAutoIncrement() {
        return autoIncrement;
    }

    public final void setAutoIncrement(boolean autoincrement) {
        this.autoIncrement = autoincrement;
    }

    public boolean isValueSet() {
        return valueSet;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        valueSet = true;
        this.value = value;
        // A null preset value forces the column to be reported as nullable, whatever nullable held
        // before.
        if (value == null) {
            setNullable(java.sql.ResultSetMetaData.columnNullable);
        }
    }

    public final boolean isSigned() {
        return signed;
    }

    public final void setSigned(boolean signed) {
        this.signed = signed;
    }

    public final boolean isSearchable() {
        return searchable;
    }

    public final void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * True for a column declared PRIMARY KEY.
     */
    public final boolean isPrimaryKey() {
        return primaryKey;
    }

    public final void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public Object clone() {
        // Object.clone makes a shallow copy, so the clone shares value and the typeArgs array with
        // this column; null is returned only if the clone call throws.
        ColumnMeta column = null;
        try {
            column = (ColumnMeta) super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return column;
    }

    /**
     * Copies all properties of the given column.
     * 
     * @param column the column to copy from
     */
    public void copyFrom(ColumnMeta column) {
        // Every field is copied, including valueSet and readOnly; typeArgs and value are assigned
        // by reference, so both columns share them.
        this.type = column.type;
        this.nullable = column.nullable;
        this.length = column.length;
        this.precision = column.precision;
        this.scale = column.scale;
        this.autoIncrement = column.autoIncrement;
        this.valueSet = column.valueSet;
        this.signed = column.signed;
        this.searchable = column.searchable;
        this.value = column.value;
        this.tableName = column.tableName;
        this.typeArgs = column.typeArgs;
        this.readOnly = column.readOnly;
        this.primaryKey = column.primaryKey;
    }
   
    /**
     * Returns false only for the listed numeric, null, date and time codes and codes 1112 and
     * 1116; every other code, unknown ones included, counts as text.
     */
    public static final boolean isTextType(int type) {
        switch (type) {
        case Types.BIT:
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.NULL:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case 1112:
        case 1116:
            return false;

        default:
            return true;
        }
    }

    /**
     * Return the type name of this column like "CHAR(10)" or "VARCHAR(10)".
     * This represents the SQL type name in SQL statement to create this type.
     * 
     * @return the type specification of this column.
     */
    public String getTypeName() throws java.sql.SQLException {
        switch (size()) {
        case Types.ARRAY:
            // An ARRAY column without typeArgs falls out of this switch and gets the plain type
            // name below. With typeArgs such as {DECIMAL, 10, 2, 5, 0}, the result is the element
            // name from JdbcValueConverter.getTypeName followed by "(10,2)[5][]"; a dimension of 0
            // or less prints as empty brackets.
            if (typeArgs != null) {
                StringBuffer sb = new StringBuffer();
                sb.append(JdbcValueConverter.getTypeName(typeArgs[0]));
                switch (typeArgs[0]) {
                case Types.NUMERIC:
                case Types.DECIMAL:
                    sb.append('(');
                    sb.append(typeArgs[1]);
                    sb.append(',');
                    sb.append(typeArgs[2]);
                    sb.append(')');
                    break;

                case Types.VARCHAR:
                    sb.append('(');
                    sb.append(typeArgs[1]);
                    sb.append(')');
                    break;
                }

                for (int i=3; i<typeArgs.length; i++) {
                    sb.append('[');
                    if (typeArgs[i] > 0) {
                        sb.append(typeArgs[i]);
                    }
                    sb.append(']');
                }               
                return sb.toString();
            }
        }
        
        String typeName = JdbcValueConverter.getTypeName(size());
        if (isAutoIncrement()) {
        	typeName += " AUTO_INCREMENT";
        }
        return typeName;
    }

   
	public String getTableName() {
		return tableName;
	}
	
	public final void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public int[] getTypeArgs() {
		return typeArgs;
	}
	
	public void setTypeArgs(int[] typeArgs) {
		this.typeArgs = typeArgs;
	}
	
	/**
	 * The first call captures the current type, precision and scale as the element description,
	 * adds n as the first dimension and switches the type to ARRAY; each later call appends one
	 * more dimension. Example: an INTEGER column after addTypeArg(3) and then addTypeArg(4) has
	 * typeArgs {INTEGER, precision, scale, 3, 4}.
	 */
	public final void addTypeArg(int n) {
		if (typeArgs == null) {
			//keep the element type, then turn this column into an array.
			typeArgs = new int[] {type, precision, scale, n};
			type = Types.ARRAY;
		}
		else {
			typeArgs = ArrayUtil.appendInt(typeArgs, n);
		}
	}

	@Override
	public boolean equals(Object o) {
		// A String argument matches when it equals the declaration, ignoring case; DeferredValue
		// instances and all non-String arguments fall back to identity.
		if ((this instanceof DeferredValue) || !(o instanceof String) ) {
			return this == o;
		}
		else {
			return ((String)o).equalsIgnoreCase(this.getDeclaration());
		}
	}
}

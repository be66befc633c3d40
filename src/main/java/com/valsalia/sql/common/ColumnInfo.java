/*
 * Describes one column on top of the type, size and nullability data inherited from ColumnMeta,
 * adding its owning table, position, declared name, display name and label. Columns are built
 * directly, copied from another descriptor, or produced as fixed sets by metadataColumns.
 * buildLookup then takes a whole array, decides which columns must be shown qualified by their
 * table, and returns a map from every usable name to the array index. Serialization is written by
 * hand and fixes the field order of the stream.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.DottedName;
import com.valsalia.global.Stringable;
import com.valsalia.global.ChangeTracker;
import com.valsalia.msg.QualifiedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class ColumnInfo extends ColumnMeta
implements  Stringable, Serializable
{
	private String label=null;
	public final void setLabel(String s)
	{
		label=s;
	}
	public final String getLabel()
	{
		return label;
	}

	/**
	 * A negative ordinal, the default here, makes isReadOnly report true.
	 */
	private int ordinal=-1;
	private QualifiedName table;
	/**
	 * Although transient, the name is written and read explicitly by writeObject and readObject,
	 * so it survives serialization.
	 */
	private transient String columnName = null;
	private String displayName = null;    
	/**
	 * Changed only through setQualified, mostly by buildLookup. When true and a table is present,
	 * getFullName and so toString prefix the table display name.
	 */
	private boolean qualified = false;
	/**
	 * Filled lazily by getCacheKey and never serialized, so a deserialized column recomputes it on
	 * first use.
	 */
	private String cacheKey;

    //Constructors    
	 
	public ColumnInfo(
		QualifiedName table, int ordinal, String colname,
		int type, int nullable, int length, int precision, int scale,String label
		)
	{
		this.ordinal = ordinal;
		this.table = table;
		this.columnName = colname;
		// The display name starts out equal to the column name. An alias appears only once
		// setDisplayName changes it, and buildLookup looks for exactly that difference.
		this.displayName = colname;
		this.setType( type );
		this.setNullable( nullable );
		this.setLength( length );
		this.setPrecision( precision );
		this.setScale( scale );
		this.setLabel(label);
	}
    
	public ColumnInfo(QualifiedName table, int ordinal, String colname, ColumnMeta desc)
	{
		// Copying comes first so that the ordinal, table and names given here replace those taken
		// from desc, while the label and inherited settings are kept.
		copyFrom(desc);
		this.ordinal = ordinal;
		this.table = table;
		this.columnName = colname;
		this.displayName = colname;
	}
    
	/**
	 * Make sure that a sub-class can initialize us.
	 */
	public ColumnInfo()
	{
	}

	// Copies the inherited fields; the own fields only come along from another ColumnInfo.
	@Override
	public void copyFrom(ColumnMeta desc) 
	{
		// The qualified flag and cache key are not copied, so a copy starts unqualified and
		// computes its own cache key.
		super.copyFrom(desc);
		if(desc instanceof ColumnInfo)
		{
			ColumnInfo d = (ColumnInfo)desc;      
			this.label=d.label;       
			this.table = d.table;
			this.ordinal = d.ordinal;
			this.columnName = d.columnName;
			this.displayName = d.displayName;
		}
	}

    /**
     * Copies the array, copying each element into a new ColumnInfo.
     */
	public static ColumnInfo[] copyArray(ColumnInfo[] columns) 
	{
		ColumnInfo[] copies = new ColumnInfo[columns.length];
		for(int i=0; i<columns.length; ++i) 
		{
			copies[i] = new ColumnInfo();
			// Each copy keeps a reference to the same QualifiedName object as its source rather
			// than a clone, and does not carry over the qualified flag.
			copies[i].copyFrom(columns[i]);
		}
		return copies;
	}
     
	public int getOrdinal() {return this.ordinal; }
	/**
	 * The field of the table this column reads, or -1 for a computed column.
	 */
	public int getFieldIndex() { return table == null ? -1 : this.ordinal; }
	/**
	 * True for a column whose value the table fills in itself.
	 */
	public boolean isAutoValue() { return isAutoIncrement(); }
	public QualifiedName getTable() { return this.table; }
	public String getCatalog() 
	{ 
		return table == null ? null : table.getTableName();
	}      
	public String getSchema() 
	{ 
		return table == null ? null : table.getAlias();
	}
	public String getTableName2()
	{
		return table == null ? null : table.getCatalog();
	}
	public String getTableQualifier() 
	{ 
		return table == null ? null : table.getDisplayName();
	}
	public String getTableType() 
	{ 
		return table == null ? null : table.getSchema();
	}
	@Override
	public String getDeclaration() { return this.columnName; }
     
	public void setColumnNameFrom(DottedName dn) 
	{
		this.columnName = dn.getName();
	}        
	public void setColumnName(String s) 
	{
		this.columnName = s;
	}
	public String getDisplayName()              { return this.displayName; }
	public void setDisplayName(String s)        { this.displayName = s; }
	public void setQualified(boolean b ){qualified=b;}

	@Override
	public boolean isReadOnly()
	{
		// A column counts as read-only when the inherited check says so, or when getCatalog yields
		// null or an empty string, or when the ordinal is negative. getCatalog always yields null
		// without a table, as for every metadataColumns entry, and the ordinal is negative after
		// the no-argument constructor.
		return super.isReadOnly() || getCatalog() == null || getCatalog().length() == 0 || ordinal < 0;
	}
	public void setCacheKey( String str )
	{
		this.cacheKey = str;
	}
	public String getCacheKey()
	{
		if( null == this.cacheKey )
		{
			// The key is derived from the type on first request and then kept. A later setType
			// does not change it unless setCacheKey is called with null or a new key.
			this.cacheKey = com.valsalia.sql.common.JdbcValueConverter.getClassName( this.getType() );
		}
		return this.cacheKey;
	}
    
	private void writeObject(ObjectOutputStream s) throws IOException 
	{
		// The write order here must match readObject field for field, so a new field has to go at
		// the same position in both methods.
		s.writeInt(this.ordinal);
		if (this.table == null) 
			s.writeObject(null);
		else 
			s.writeObject(table.clone());
		s.writeObject(this.columnName);
		s.writeObject(this.displayName);
		s.writeBoolean(this.qualified);
		s.writeInt(getNullable());
		s.writeInt(getType());
		s.writeInt(getLength());
		s.writeInt(getPrecision());
		s.writeInt(getScale());		
		s.writeObject(getLabel());
		s.writeBoolean(isAutoIncrement());
		// The flag comes first so that readObject knows whether a value follows. When no value was
		// set, nothing more is written and setValue is not called on reading.
		s.writeBoolean(isValueSet());
		if (isValueSet()) s.writeObject(getValue());
		s.writeBoolean(isSigned());
		s.writeBoolean(isSearchable());
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException 
	{
		this.ordinal = s.readInt();
		this.table = (QualifiedName) s.readObject();
		this.columnName = (String) s.readObject();
		this.displayName = (String) s.readObject();
		this.qualified = s.readBoolean();
		this.setNullable(s.readInt());
		this.setType(s.readInt());
		this.setLength(s.readInt());
		this.setPrecision(s.readInt());
		this.setScale(s.readInt());
		this.setLabel((String) s.readObject());
		this.setAutoIncrement(s.readBoolean());
		if (s.readBoolean()) this.setValue(s.readObject());
		this.setSigned(s.readBoolean());
		this.setSearchable(s.readBoolean());	
	}
    
	private static final long  serialVersion = 4L;
	@Override
	public String toString() 
	{ 
		return getFullName();
	}
	protected String getFullName()
	{ 
		// With table display name A and display name id, a qualified column gives A.id and an
		// unqualified one gives just id. Without a table the flag has no effect.
		if( table != null && qualified)
			return table.getDisplayName()+"." + displayName;
		return displayName;
	}
        
	@Override
	public int hashCode() {
	// The hash comes from appendTo, so it depends only on the lower-cased table display name and
	// the ordinal. Two columns of the same table and position hash alike whatever their names.
	return appendTo(new StringBuffer()).toString().hashCode();
}    

	@Override
	public StringBuffer appendTo(StringBuffer sb) 
	{
		if( table != null)
		{
			sb.append(table.getDisplayName().toLowerCase());
			sb.append('.');
		}
		// The ordinal is appended as a single char, not as digits. Ordinal 3 of table Emp gives
		// emp. followed by the character with code 3.
		return sb.append( (char) this.getOrdinal());
	}
	// Builds the name-to-index map of the columns and marks the columns whose
	// names clash with a column of another table as qualified.
	public static final ChangeTracker buildLookup( ColumnInfo[] pColumns ) 
	{
		ChangeTracker map = new ChangeTracker( pColumns.length << 4, true );
        //Start with the declarations
		for( int i =0 ; i < pColumns.length; i++ ) 
		{
			ColumnInfo ci = pColumns[i];
			if( null == ci )
			{
				continue;
			}
			boolean processColumnName = true;
			// A non-negative result of put is treated as the index of an earlier column already
			// stored under the same declaration, and that column is read from pColumns.
			int k = map.put( ci.getDeclaration(), i );
			if( 0 <= k ) 
			{
				ColumnInfo info = pColumns[ k ];
				if (ci != info) 
				{
					// Tables are compared by reference, so two distinct QualifiedName objects
					// naming one table count as different tables here.
					if (ci.getTable() == info.getTable()) {
					processColumnName = false;
					} 
					else 
					{
 
						// The if has no braces, so only info depends on the name test. ci is
						// marked qualified whenever the tables differ.
						if( info.getDisplayName().equalsIgnoreCase(ci.getDeclaration()) && info.getDisplayName().equalsIgnoreCase(ci.getDisplayName())  )
 
						info.setQualified(true);
						ci.setQualified(true);    
					}
				}
				// Keep the earlier column under the plain declaration.
				map.put( ci.getDeclaration(), k );
			} 
			else 
			{
				// no column with the same declaration ,we have choiceed the ci.
				if( ci.qualified )
				{
					//Prepare for the generating distinct display names
					pColumns[i] = (ColumnInfo) ci.clone();
					// The clone replaces the array entry, so every later step and the final loops
					// work on the copy, while the caller's original object keeps its old state.
					pColumns[i].setDisplayName( ci.getDisplayName() );
					ci = pColumns[i]; // have done clone,so must modify it.
				}
			}
			if (processColumnName) 
			{
				// Only one table-prefixed key is added: the schema one if getSchema is not null,
				// otherwise the catalog one. With schema s and declaration id, the key is s.id.
				if( ci.getSchema() != null )
				{
					map.put(ci.getSchema() + "." +ci.getDeclaration(), i);
				}
				else if (ci.getCatalog() != null ) 
				{
					map.put(ci.getCatalog() + "." +ci.getDeclaration(), i);
				}
			}
			if( !ci.getDisplayName().equalsIgnoreCase(ci.getDeclaration())) 
			{
				int j = map.put(ci.getDisplayName(), i);
				processColumnName = true;
				if( 0 <= j ) 
				{
					ColumnInfo c = pColumns[ j ];
					if( ci == c ) 
					{
						// This alias has already been processed, so skip it.
						processColumnName = false;
						ci.setQualified( false );
					} 
					else if (ci.getTable() == c.getTable()) 
					{
						processColumnName = false;
					} 
					else 
					{
						// ci is always marked qualified here, while the earlier column c is marked
						// only when its display name matches ignoring case.
						if( c.getDisplayName().equalsIgnoreCase(ci.getDisplayName())  )
						{
							c.setQualified(true);
						}
						ci.setQualified(true); 
					} 
				} 
				else 
				{                      
					// An alias not yet in the map needs no table prefix, so the flag is cleared.
					ci.setQualified(false);
				}
				if (processColumnName) 
				{
					if( ci.getSchema() != null )
					{
						map.put(ci.getSchema() + "." + ci.getDisplayName(), i);
					}
					else if (ci.getCatalog() != null) 
					{
						map.put(ci.getCatalog() + "." + ci.getDisplayName(), i);
					}
				}
			}
		}
		// These loops run after every qualified flag is settled, so toString gives the final full
		// names, such as A.id for a qualified column. They call methods on every element, so a
		// null entry passed over above throws NullPointerException here.
		int j=pColumns.length;
		for( int i = 0 ; i < j; i++)
		{
			map.put(pColumns[i].toString(), i);
		}                      
		// Last but not least add the alias to the map
		for( int i =0; i < j; i++) 
		{
			// This check uses equals, unlike the case-insensitive checks above. An alias such as
			// ID for a column declared id is therefore added as a key of its own.
			if( !pColumns[i].getDisplayName().equals( pColumns[i].getDeclaration() ))
			{
				map.put( pColumns[i].getDisplayName(),i);
			}
		}
		return map;
	}


	/**
	 * Returns a fixed set of column descriptors chosen by PROCEDURE_TYPE, or null for any code not
	 * listed. Each column has no table and its array index as ordinal, so all are read-only, and
	 * prop is read only in case 21.
	 */
	static public ColumnInfo[] metadataColumns(int PROCEDURE_TYPE, ConnectionConfig prop, String label) throws SQLException
	{
		ColumnInfo[] RETURN_COLS = null;
		switch( PROCEDURE_TYPE )
		{
		case 1:  
			RETURN_COLS = new ColumnInfo[2];
			// After the name, the arguments are, in constructor order, type, nullable, length,
			// precision and scale. The same label goes to every column.
			RETURN_COLS[0] = new ColumnInfo(null,0, "TABLE_SCHEM",  12, 1, 128,  0 , 0,label);
			RETURN_COLS[1] = new ColumnInfo(null,1, "TABLE_CATALOG", 12, 1, 128,  0 , 0,label);
			break;
		case 21: 
			// For these two dbType values an eleventh column is added at index 10, so callers must
			// take the column count from the returned array.
			if( prop.dbType == 12 || prop.dbType == 11 ) 
			{
				RETURN_COLS = new ColumnInfo[11];
				RETURN_COLS[10] = new ColumnInfo(null,10, "ORDINAL_POSITION", 4, 0, 11,   0,   0,label);
			} 
			else
			{
				RETURN_COLS = new ColumnInfo[10];
			}    
			RETURN_COLS[0] = new ColumnInfo(null,0, "TABLE_CAT" , 12,1, 128,0,0,label);
			RETURN_COLS[1] = new ColumnInfo(null,1, "TABLE_SCHEM", 12, 1, 128, 0,0,label);
			RETURN_COLS[2] = new ColumnInfo(null,2, "TABLE_NAME", 12, 0, 128,0,0,label);
			RETURN_COLS[3] = new ColumnInfo(null,3, "TABLE_TYPE", 12, 0, 128,0,0,label);
			RETURN_COLS[4] = new ColumnInfo(null,4, "REMARKS", 12,1,254, 0,0,label);
			RETURN_COLS[5] = new ColumnInfo(null,5, "TYPE_CAT", 12, 1,128,  0,0,label);
			RETURN_COLS[6] = new ColumnInfo(null,6, "TYPE_SCHEM", 12,1,128,  0,0,label);
			RETURN_COLS[7] = new ColumnInfo(null,7, "TYPE_NAME",  12,1, 128,0,0,label);
			RETURN_COLS[8] = new ColumnInfo(null, 8, "SELF_REFERENCING_COL_NAME", 12, 1, 128,  0,0,label);
			RETURN_COLS[9] = new ColumnInfo(null, 9, "REF_GENERATION",  12, 1,128,0,0,label);
			break;
		case 22:
			RETURN_COLS = new ColumnInfo[7];
			RETURN_COLS[0] = new ColumnInfo(null, 0, "TABLE_CAT",12,1, 128,  0,0,label);
			RETURN_COLS[1] = new ColumnInfo(null, 1, "TABLE_SCHEM",  12, 1, 128,  0,0,label );
			RETURN_COLS[2] = new ColumnInfo(null,  2,"TABLE_NAME", 12, 0, 128,0,0,label );
			RETURN_COLS[3] = new ColumnInfo(null, 3, "GRANTOR", 12,  1, 128, 0,0,label);
			RETURN_COLS[4] = new ColumnInfo(null, 4, "GRANTEE", 12,  0, 254,   0, 0,label );
			RETURN_COLS[5] = new ColumnInfo(null, 5, "PRIVILEGE", 12, 0, 128,  0, 0,label );
			RETURN_COLS[6] = new ColumnInfo(null, 6, "IS_GRANTABLE",  12, 1,128,0,0,label);
			break;
		case 31:
			RETURN_COLS = new ColumnInfo[18];
			RETURN_COLS[0] = new ColumnInfo(null, 0, "TABLE_CAT", 12,1, 128,  0,0,label);
			RETURN_COLS[1] = new ColumnInfo(null, 1, "TABLE_SCHEM", 12,1, 128,  0,0,label);
			RETURN_COLS[2] = new ColumnInfo(null,2, "TABLE_NAME", 12,0, 128,  0,0,label);
			RETURN_COLS[3] = new ColumnInfo(null,3, "COLUMN_NAME", 12,0, 128,0,0,label);
			RETURN_COLS[4] = new ColumnInfo(null, 4, "DATA_TYPE", 5,  0,6,  0,0,label);
			RETURN_COLS[5] = new ColumnInfo(null, 5,  "TYPE_NAME", 12, 0, 128,   0,0,label );
			RETURN_COLS[6] = new ColumnInfo(null,6,  "COLUMN_SIZE", 4,  1,11,  0,0,label );
			RETURN_COLS[7] = new ColumnInfo(null,7,  "BUFFER_LENGTH", 4, 1,  11,   0,0, label );
			RETURN_COLS[8] = new ColumnInfo(null, 8, "DECIMAL_DIGITS",  5, 1, 6,   0,0, label );
			RETURN_COLS[9] = new ColumnInfo(null, 9, "NUM_PREC_RADIX",  5, 1,6,   0,0, label );
			RETURN_COLS[10] = new ColumnInfo(null, 10,"NULLABLE",  5, 0,6,   0,0, label);
			RETURN_COLS[11] = new ColumnInfo(null, 11,  "REMARKS", 12,  1, 254,  0,0, label );
			RETURN_COLS[12] = new ColumnInfo(null,12,  "COLUMN_DEF", 12, 1, 128,  0, 0,label);
			RETURN_COLS[13] = new ColumnInfo(null, 13, "SQL_DATA_TYPE",  5,0, 6,  0,0, label );
			RETURN_COLS[14] = new ColumnInfo(null, 14, "SQL_DATETIME_SUB",  5, 1, 6,  0,0, label );
			RETURN_COLS[15] = new ColumnInfo(null, 15, "CHAR_OCTET_LENGTH",  4,1,11,  0,0, label );
			RETURN_COLS[16] = new ColumnInfo(null,16, "ORDINAL_POSITION",  4, 0, 11,   0,0, label );
			RETURN_COLS[17] = new ColumnInfo(null,17,  "IS_NULLABLE",12,1, 128,  0,0, label );
			break;
		case 32:
			RETURN_COLS = new ColumnInfo[8];
			RETURN_COLS[0] = new ColumnInfo(null,  0,"TABLE_CAT",  12,1, 128,0,0,label );
			RETURN_COLS[1] = new ColumnInfo(null, 1,"TABLE_SCHEM",12,1,128,  0,0,label);
			RETURN_COLS[2] = new ColumnInfo(null,2,"TABLE_NAME",12, 0, 128, 0,0,label);
			RETURN_COLS[3] = new ColumnInfo(null,3, "COLUMN_NAME", 12,0, 128, 0,0,label);
			RETURN_COLS[4] = new ColumnInfo(null, 4,"GRANTOR", 12,1, 64,0,0,label);
			RETURN_COLS[5] = new ColumnInfo(null,5,"GRANTEE", 12,0, 64,0,0,label);
			RETURN_COLS[6] = new ColumnInfo(null,6, "PRIVILEGE", 12, 0, 64,0,0,label);
			RETURN_COLS[7] = new ColumnInfo(null,  7, "IS_GRANTABLE",12, 1,3, 0, 0,label );
			break;
		case 41:
			RETURN_COLS = new ColumnInfo[8];
			RETURN_COLS[0] = new ColumnInfo(null,  0,"SCOPE", 5, 1,6, 0,0,label );
			RETURN_COLS[1] = new ColumnInfo(null, 1, "COLUMN_NAME", 12, 0,128, 0,0,label );
			RETURN_COLS[2] = new ColumnInfo(null,  2, "DATA_TYPE", 5, 0, 6, 0,0,label );
			RETURN_COLS[3] = new ColumnInfo(null,  3,"TYPE_NAME", 12,  0,128, 0,0,label);
			RETURN_COLS[4] = new ColumnInfo(null,  4,"COLUMN_SIZE",  4,1, 11,0,0,label);
			RETURN_COLS[5] = new ColumnInfo(null,  5,"BUFFER_LENGTH",4, 1,11, 0,0,label);
			RETURN_COLS[6] = new ColumnInfo(null, 6,"DECIMAL_DIGITS", 5, 0,6, 0,0,label);
			RETURN_COLS[7] = new ColumnInfo(null,  7,"PSEUDO_COLUMN", 5,  0, 6, 0,0,label);
			break;
		case 81:
			RETURN_COLS = new ColumnInfo[4];
			RETURN_COLS[0] = new ColumnInfo(null, 0, "TABLE_SCHEM",  12, 1, 128,  0 , 0,label);
			RETURN_COLS[1] = new ColumnInfo(null, 1, "TABLE_CATALOG",12, 1, 128,  0 , 0,label);       
			RETURN_COLS[2] = new ColumnInfo(null, 2, "EXTERNAL_STATUS",12, 0, 128, 0,0,label );
			RETURN_COLS[3] = new ColumnInfo(null, 3, "TOTAL_STATUS",12, 1, 254,0,0,label);  
			break;
		}
		return RETURN_COLS;
	}

}

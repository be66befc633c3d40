/*
 * Base for a table-like row source that a cursor walks. Subclasses supply the row count, the
 * current position as bytes, seeking back to saved bytes, moving, and column lookup, and this
 * class builds shared behaviour on those. prepareArgs and setResult rely on getPositionBytes and
 * seekBytes round-tripping: bytes saved at a row must seek back to that same row. The static
 * addColumnInfo turns the columns into catalog metadata rows. appendTo and hashCode both derive
 * identity from the lowercased toString text.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.bind.Bindable;
import com.valsalia.util.ParameterValue;
import com.valsalia.aggregate.SortedRowStore;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.global.Constants;
import com.valsalia.global.DeferredValue;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.global.Stringable;
import com.valsalia.global.TypeConverter;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.JdbcValueConverter;

public abstract class AbstractMetaData extends QualifiedName implements ColumnValueSource, Bindable, Stringable {
	protected boolean opened = true;

	public abstract int getCount(boolean load) throws SQLException;

	/**
	 * Compares against getCount(false), so a row equal to the count still passes: with 10 rows
	 * counted, row 10 is accepted and row 11 rejected.
	 */
	protected boolean checkRowLimit(int row) throws SQLException {
		return row <= this.getCount(false);
	}

	/**
	 * getPositionBytes captures the current row as bytes. seekBytes moves back to such bytes and
	 * returns false when it cannot, which prepareArgs turns into a null result.
	 */
	public abstract byte[] getPositionBytes() throws SQLException;

	public abstract boolean seekBytes(byte[] state) throws SQLException;

	public abstract boolean seekToRow(ParameterValue value) throws SQLException;

	/** Count of rows, as far as known without reading them all. */
	public abstract int getRowCount();

	/**
	 * Kind of rows: 4 for tables whose rows are plain row numbers (getIndex), so a join keeps them
	 * as numbers; other tables are kept by their position bytes.
	 */
	public int getType() throws SQLException {
		return 0;
	}

	/** Version of the table's contents; 0 for tables that do not track changes. */
	public int getVersion() {
		return 0;
	}

	/** Stands on the row that entry, a row list of this table, is on (a join's member rows). */
	public void setResult(KeyEntry entry) throws SQLException {
		// The entry's row bytes must have come from this table's getPositionBytes. The boolean
		// result of the seek is not checked here.
		seekBytes(entry.getRowBytes());
	}

	/** Moves before the first row. */
	public abstract void beforeFirst() throws SQLException;

	/** Moves after the last row. */
	public abstract void afterLast() throws SQLException;

	/** Moves delta rows on; false when that leaves the rows. */
	public abstract boolean advance(int delta) throws SQLException;

	/**
	 * The defaults from here on (not closed, not empty, no named values, no updates, no cell
	 * values, no change handling) let a subclass override only what it supports.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return false;
	}

	public boolean isEmptyResult() throws SQLException {
		return false;
	}

	protected Object getObjectByName(String name) throws SQLException {
		return null;
	}

	protected int executeUpdate(int mode, String sql, Object[] args) throws SQLException {
		return 0;
	}

	protected KeyEntry getCellValue(FilterCondition condition, int index) throws SQLException {
		return null;
	}

	protected void notifyChange(int kind, ObjectList rows, ObjectList extraRows, int limit, boolean flag, boolean flag2) throws SQLException {
	}

	protected AbstractMetaData(String name) {
		super(name);
	}

	@Override
	public StringBuffer appendTo(StringBuffer buffer) {
		// Lowercasing makes texts that differ only in letter case give the same appendTo output
		// and therefore the same hashCode.
		return buffer.append(this.toString().toLowerCase());
	}

	@Override
	public int hashCode() {
		return this.appendTo(new StringBuffer()).toString().hashCode();
	}

	// evaluates with the given state and restores the previous state afterwards
	protected Object[] prepareArgs(boolean includeFlag, Object[] args, byte[] state, int type, String typeName) throws SQLException {
		// Saved before seeking, so the finally block returns the cursor to the caller's row even
		// when the seek fails or mapping throws.
		byte[] savedState = this.getPositionBytes();

		try {
			// A state that can no longer be reached yields null instead of values read from the
			// wrong row.
			if (!this.seekBytes(state)) {
				return null;
			}

			// Adds one extra slot when includeFlag is set. For 3 args the array has 4 slots, and
			// the last one holds a RowFlagHolder built from the state and the closed flag.
			Object[] result = new Object[args.length + (includeFlag ? 1 : 0)];
			SqlOps.mapArrayInto(args, result, type, typeName);
			if (includeFlag) {
				result[args.length] = new RowFlagHolder(state, this.isClosed());
			}

			return result;
		} finally {
			this.seekBytes(savedState);
		}
	}

	@Override
	protected void finalize() throws SQLException {
		// Runs when the object is garbage collected and releases with mode -1.
		this.releaseResources(-1);
	}

	protected abstract void releaseResources(int mode) throws SQLException;

	/**
	 * With 5 columns this returns 4; with no columns it returns -1.
	 */
	protected int getLastColumnIndex() throws SQLException {
		return this.getColumnCount() - 1;
	}

	protected abstract int getColumnCount() throws SQLException;

	protected abstract Column getColumn(int index);

	protected abstract Column findColumn(DottedName name) throws SQLException;

	protected Column findColumn(String name) throws SQLException {
		return this.findColumn(new DottedName(name));
	}

	protected RowIdCursor createCursor() throws SQLException {
		// The cursor is sized by getCursorWidth and getCursorDepth, which are both 4 unless a
		// subclass overrides them.
		return new RowIdCursor(this, this.getCursorWidth(), this.getCursorDepth());
	}

	/** The value format of the table, cleared while CursorUtil.toSqlLiteral writes a value as SQL text. */
	protected String format;

	protected String getFormat() {
		return format;
	}

	protected void setFormat(String format) {
		this.format = format;
	}

	/** 4 when the positions are 4-byte row numbers (collected into an IntListValue), else 0 (byte keys, a JoinResult). */
	protected int getPlanType() {
		return getCursorWidth() == 4 ? 4 : 0;
	}

	protected int getCursorWidth() {
		return 4;
	}

	protected int getCursorDepth() throws SQLException {
		return 4;
	}

	protected void loadFromStore(SortedRowStore store, byte[] bs, int index) throws SQLException {
		// Passes the current row's position bytes to the store together with bs and index, so the
		// table must already stand on the intended row.
		store.writeColumn(this.getPositionBytes(), bs, index);
	}

	protected ObjectList createEmptyRows(int index, boolean flag, String name) throws SQLException {
		return new ObjectList(0);
	}

	/**
	 * Appends one row per column whose name, or alias if it has one, matches columnPattern. Kind
	 * 31 builds 18-value rows laid out like JDBC DatabaseMetaData.getColumns results. Kind 32
	 * builds 8-value rows laid out like getColumnPrivileges results. Any other kind throws.
	 */
	protected static final void addColumnInfo(int kind, ObjectList rows, AbstractMetaData metaData, String catalog, String schema, String columnPattern) throws SQLException {
		if (catalog == null) {
			// A null catalog is reported as the literal text _CURRENT_.
			catalog = "_CURRENT_";
		}

		String tableName = metaData.describe();

		for(int i = 0; i < metaData.getColumnCount(); ++i) {
			Column column = metaData.getColumn(i);
			String columnName = column.getName();
			// The alias replaces the name both in the pattern match and in the output row.
			if (column.getAlias() != null) {
				columnName = column.getAlias();
			}

			if (BaseConnection.matchesPattern(columnName, columnPattern)) {
				Object[] row;
				switch(kind) {
				case 31:
					row = new Object[18];
					row[0] = catalog;
					row[1] = schema;
					row[2] = tableName;
					row[3] = columnName;
					row[4] = TypeConverter.boxInt(Constants.toJdbcType(column.getSqlType()));
					row[5] = column.getTypeName();
					// For the SQL types in these case labels, the size reported is
					// Constants.LOB_SIZE rather than the column's own size.
					switch(column.getSqlType()) {
					case -4:
					case -1:
					case 1113:
					case 1114:
					case 1117:
					case 1118:
					case 1132:
					case 1133:
					case 2000:
					case 2004:
					case 2005:
						row[6] = Constants.LOB_SIZE;
						break;
					default:
						row[6] = TypeConverter.boxInt(column.getColumnSize());
					}

					row[7] = null;
					int scale = column.getScale();
					// A negative scale is reported as 0.
					if (scale < 0) {
						scale = 0;
					}

					row[8] = TypeConverter.boxInt(scale);
					row[9] = TypeConverter.boxInt(10);
					row[10] = TypeConverter.boxInt(column.getNullable());
					// Remarks fall back to the alias when the column has no remarks.
					row[11] = column.getRemarks() != null ? column.getRemarks() : column.getAlias();
					row[12] = column.getDefault();
					// A deferred default is listed as its text form and is not evaluated.
					if (row[12] instanceof DeferredValue) {
						row[12] = row[12].toString();
					}

					row[13] = null;
					row[14] = null;
					row[15] = TypeConverter.boxInt(254);
					// The ordinal position is 1-based: column index 0 is reported as 1.
					row[16] = TypeConverter.boxInt(column.getIndex() + 1);
					// Nullability 0 reads NO, 1 reads YES, and any other value gives an empty
					// string.
					switch(column.getNullable()) {
					case 0:
						row[17] = "NO";
						break;
					case 1:
						row[17] = "YES";
						break;
					default:
						row[17] = "";
					}
					break;
				case 32:
					row = new Object[8];
					row[0] = catalog;
					row[1] = schema;
					row[2] = tableName;
					row[3] = columnName;
					row[4] = null;
					row[5] = "";
					row[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
					row[7] = "YES";
					break;
				default:
					throw DriverRegistry.newSqlException("Pleae report this bug in addColumnInfo", 393216);
				}

				rows.add(row);
			}
		}

		// the _rowid_ pseudo column is only listed when asked for by a pattern
		if (columnPattern != null && !"%".equals(columnPattern) && BaseConnection.matchesPattern("_rowid_", columnPattern)) {
			switch(kind) {
			case 31:
				// The type code and the type name both come from getCursorWidth, and the size
				// comes from getCursorDepth. Ordinal 0 keeps the pseudo column outside the real
				// 1-based numbering.
				rows.add(new Object[]{catalog, schema, tableName, "_rowid_", TypeConverter.boxInt(metaData.getCursorWidth()), JdbcValueConverter.getTypeName(metaData.getCursorWidth()) + " AUTO_INCREMENT", TypeConverter.boxInt(metaData.getCursorDepth()), null, TypeConverter.boxInt(0), TypeConverter.boxInt(10), TypeConverter.boxInt(1), "pseudo column", null, null, null, TypeConverter.boxInt(254), TypeConverter.boxInt(0), "YES"});
				break;
			case 32:
				rows.add(new Object[]{catalog, schema, tableName, "_rowid_", null, "", "SELECT, INSERT, UPDATE,REFRENCES,...", "YES"});
			}

		}
	}
}

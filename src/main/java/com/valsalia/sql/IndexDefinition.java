/*
 * Collects table constraints and indexes into five groups and turns the indexable groups into one
 * CREATE INDEX statement. groupDefinitions merges constraints implied by column metadata with
 * explicit definitions, rejects a second primary key or an unknown column name, and leaves a slot
 * null when its group is empty. buildCreateIndexSql reads the primary, unique and index slots of
 * that array and emits one index entry per definition. Kind codes used by the switch: 110 primary,
 * 88 unique, 107 foreign, 158 check, and INDEX_KIND for a plain index.
 */
package com.valsalia.sql;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

/**
 * A constraint or index definition of a table: its kind, an optional name and
 * its column list.
 */
public class IndexDefinition {

	public static final int INDEX_KIND = 1972082910;
	public int kind;
	public String name;
	public ObjectList columns;
	public String expression;

	public ObjectList sortColumns;
	public static final int LEVEL_COLUMN = 1;
	public static final int LEVEL_TABLE = 2;
	/**
	 * buildCreateIndexSql reads this as an IndexSpec for plain indexes and for definitions without
	 * a column list.
	 */
	public Object source; // source object
	public int unused;

	public static final int GROUP_PRIMARY = 0;
	public static final int GROUP_UNIQUE = 1;
	public static final int GROUP_INDEX = 2;
	public static final int GROUP_CHECK = 3;
	public static final int GROUP_FOREIGN = 4;
	public static final int GROUP_ALL = 5;

	public IndexDefinition(int kind, String name, ObjectList columns) {
		this.kind = kind;
		this.name = name;
		this.columns = columns;
	}

	/**
	 * Groups the column constraints and the given definitions into primary,
	 * unique, index, check and foreign lists.
	 * 
	 * @return five lists, a slot being null when it has no entry; null when
	 *         there is no definition at all
	 */
	public static ObjectList[] groupDefinitions(ObjectList columns, ObjectList indices) throws SQLException {
		// At most one primary key is allowed. A second one, whether from a column or an explicit
		// definition, raises error 270337.
		IndexDefinition primary = null;
		ObjectList unique = new ObjectList();
		ObjectList index = new ObjectList();
		ObjectList check = new ObjectList();
		ObjectList foreign = new ObjectList();
		if (columns != null) {
			for (int i = 0; i < columns.size(); ++i) {
				ColumnMeta c = (ColumnMeta) columns.get(i);
				// A column whose isSigned() is true becomes a single-column primary key with no
				// name.
				if (c.isSigned()) {
					if (primary != null)
						throw DriverRegistry.newSqlException("More than one primary key definition: " + c.getDeclaration(),
								270337);
					(primary = new IndexDefinition(110, null, new ObjectList()))
							.columns.add(c.getDeclaration());
				}
				// A column whose isSearchable() is true adds its own single-column unique
				// definition. Several such columns give several unique entries, not one composite.
				if (c.isSearchable()) {
					IndexDefinition i2 = new IndexDefinition(88, null, new ObjectList());
					i2.columns.add(c.getDeclaration());
					unique.add(i2);
				}
			}
		}
		if (indices != null) {
			for (int i = 0; i < indices.size(); ++i) {
				IndexDefinition spec = (IndexDefinition) indices.get(i);
				if (spec.columns != null) {
					for (int j = 0; j < spec.columns.size(); ++j) {
						String cn = (String) spec.columns.get(j);
						// Column names are checked case-insensitively, and only when a column list
						// was given. With columns null, any name is accepted.
						if (columns != null && indexOfColumn(columns, cn) < 0)
							throw DriverRegistry.newSqlException("Invalid column name: " + cn,
									213249);
					}
				}
				// Kinds other than the five handled codes are skipped silently after their columns
				// are checked.
				switch (spec.kind) {
				case 88:
					unique.add(spec);
					break;
				case 107:
					foreign.add(spec);
					break;
				case INDEX_KIND:
					index.add(spec);
					break;
				case 158:
					check.add(spec);
					break;
				case 110:
					if (primary == null)
						primary = spec;
					else
						throw DriverRegistry.newSqlException("More than one primary key definition",
								270337);
					break;
				}
			}
		}
		// Stays null when every group is empty, so callers can test for no definitions with one
		// null check.
		ObjectList[] total = null;
		if (primary != null || unique.size() != 0 || index.size() != 0 || check.size() != 0 || foreign.size() != 0) {
			total = new ObjectList[5];
			if (primary != null) {
				total[0] = new ObjectList();
				total[0].add(primary);
			}

			if (unique.size() != 0)
				total[1] = unique;
			if (index.size() != 0)
				total[2] = index;
			if (check.size() != 0)
				total[3] = check;
			if (foreign.size() != 0)
				total[4] = foreign;
		}
		return total;
	}

	/**
	 * Finds a column by name, ignoring case.
	 * 
	 * @param columns 字段列表
	 * @param columnName 字段名
	 * @return the position of the first match, or -1 when there is none
	 */
	public static int indexOfColumn(ObjectList columns, String columnName) {
		// Entries that are neither SqlDataType nor ColumnMeta are skipped but still count toward
		// the returned position.
		for (int i = 0; i < columns.size(); ++i) {
			String fieldName2;
			Object o = columns.get(i);
			if (o instanceof SqlDataType)
				fieldName2 = ((SqlDataType) o).getDeclaration();
			else if (o instanceof ColumnMeta)
				fieldName2 = ((ColumnMeta) o).getDeclaration();
			else
				continue;
			if (columnName.equalsIgnoreCase(fieldName2))
				return i;
		}
		return -1;
	}

	/**
	 * Builds the CREATE INDEX statement for the primary, unique and index
	 * groups.
	 * 
	 * @param name
	 *            the table
	 * @param keys
	 *            the groups returned by groupDefinitions
	 * @return the CREATE INDEX statement, or null when nothing is to be indexed
	 */
	public static final String buildCreateIndexSql(QualifiedName name, ObjectList[] keys) {
		String indexSQL = null;
		// Slots 3 and 4 (check and foreign) never reach the statement.
		if (keys != null && (keys[0] != null || keys[1] != null || keys[2] != null)) {
			ObjectList list = new ObjectList();
			ObjectList list2 = new ObjectList();
			for (int i = 0; i <= 2; ++i) {
				if (keys[i] != null) {
					for (int j = 0; j < keys[i].size(); ++j) {
						IndexDefinition ft = (IndexDefinition) keys[i].get(j);
						// Built from the column names joined by '_', e.g. columns a and b give
						// a_b, unless the definition has its own name.
						String indexName = "";
						String s2 = "";
						// Columns are quoted and joined by '+', so columns a and b give "a"+"b".
						// Without a column list, the text comes from the IndexSpec source.
						if (ft.columns != null) {
							for (int k = 0; k < ft.columns.size(); ++k) {
								if (k > 0) {
									indexName += '_';
									s2 += '+';
								}
								indexName += ft.columns.get(k);
								s2 += "\"" + ft.columns.get(k) + '"';
							}
						} else {
							s2 = ((IndexSpec) ft.source).name;
						}
						switch (i) {
						case 0:
							s2 += " PRIMARY KEY";
							break;
						case 1:
							s2 += " UNIQUE";
							break;
						case 2:
							// For the index group, IndexSpec flag bit 4 adds PRIMARY KEY,
							// otherwise bit 2 adds UNIQUE. Only the first column's descending flag
							// is read.
							IndexSpec spec = ((IndexSpec) ft.source);
							if ((spec.kind & 4) != 0)
								s2 += " PRIMARY KEY";
							else if ((spec.kind & 2) != 0)
								s2 += " UNIQUE";
							if (spec.descending[0])
								s2 += " DESC";
							break;
						}
						if (ft.name != null)
							indexName = ft.name;
						list.add('"' + indexName + '"');
						list2.add(s2);
					}
				}
			}
			// Example: table T with an unnamed primary key on a,b and a unique u on c gives CREATE
			// INDEX "a_b","u" of "T" ON <quoted T> ("a"+"b" PRIMARY KEY,"c" UNIQUE );
			if (list2.size() > 0) {
				StringBuffer buffer = new StringBuffer();
				buffer.append("CREATE INDEX ");
				for (int i = 0; i < list.size(); ++i) {
					if (i > 0)
						buffer.append(',');
					buffer.append((String) list.get(i));
				}
				buffer.append(" of \"" + name.getTableName() + '"');
				buffer.append(" ON ");
				buffer.append(QualifiedName.quoteIdentifier(name, name.getTableName()));
				buffer.append(" (");
				for (int i = 0; i < list2.size(); ++i) {
					if (i > 0)
						buffer.append(',');
					buffer.append((String) list2.get(i));
				}
				buffer.append(" );");
				indexSQL = buffer.toString();
			}
		}
		return indexSQL;
	}

}

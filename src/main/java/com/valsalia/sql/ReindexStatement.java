package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;

/**
 * The <em>reindex</em> statement.
 */
class ReindexStatement extends SqlCommand {
	/** Name of the table to reindex. */
	protected QualifiedName table;

	/** Index files to rebuild, or {@code null}. */
	protected ObjectList indexes;

	/**
	 * @param indexes the index files to rebuild, or {@code null}
	 */
	protected ReindexStatement(QualifiedName table, ObjectList indexes) {
		// Command type 114 marks this statement as reindex.
		type = 114;
		this.table = table;
		this.indexes = indexes;
	}

	@Override
	protected void writeSql(ObjectList command) {
		command.add(new Object[] { "REINDEX", "TABLE", table, name });
		// A null index list adds only the table entry; otherwise one INDEX_FILE entry is added per
		// file, after the table entry.
		if (indexes != null)
			for (int i = 0; i < indexes.size(); ++i)
				command.add(new Object[] { "REINDEX", "INDEX_FILE",
						indexes.get(i), name });

		super.writeSql(command);
	}
}

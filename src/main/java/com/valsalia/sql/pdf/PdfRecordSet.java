/*
 * Cursor over a PDF table. One constructor builds a table handler through
 * PdfDatabase.createTableHandler and binds the table as the session of its row source. The other
 * takes an existing statement and reads the table back from that session. Both then run
 * initialize, and on an SQLException they close the cursor before rethrowing. getCount caps the
 * inherited count by the items of the pages that PageColumns.getParams selects.
 */
package com.valsalia.sql.pdf;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ObjectList;
import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.BlobStatement;
import com.valsalia.sql.RowCursor;
import com.valsalia.sql.CursorUtil;
import com.valsalia.sql.Transaction;

import java.sql.SQLException;

/**
 * Record set over a PDF table.
 */
public class PdfRecordSet extends RowCursor {

    protected PdfRecordSet(Transaction connection, PdfTable table, QualifiedName name, int conf, int options,
                            StorageConfig cx, int fetchSize, boolean autoCache) throws SQLException {
        super(PdfDatabase.createTableHandler(connection, name.describe(), name, conf, cx), name.describe());
        try {
            // The session has to be set here because getTable, which getCount uses, reads the
            // table back from it.
            this.rowSource.setSession(table);
            initialize(this, table, fetchSize, conf, options, cx, autoCache);
        } catch (SQLException e) {
            CursorUtil.close(this, -1);
            throw e;
        }
    }

    protected PdfRecordSet(BlobStatement h, String raw, int conf, int options, StorageConfig cx, int fetchSize,
                            boolean autoCache) throws SQLException {
        super(h, raw);
        try {
            initialize(this, this.getTable(), fetchSize, conf, options, cx, autoCache);
        } catch (SQLException e) {
            CursorUtil.close(this, -1);
            throw e;
        }
    }

    protected PdfTable getTable() throws SQLException {
        return (PdfTable) this.rowSource.getSession();
    }

    /**
     * A page table (PageN) counts the lines of its page only; the file's own name counts them all.
     */
    @Override
    public int getCount(boolean fullCount) throws SQLException {
        // Example: with 120 counted lines and 40 items on the selected pages, 40 is returned. With
        // no page selection the inherited count stands.
        int count = super.getCount(fullCount);
        com.valsalia.global.FlagSet pages = PageColumns.getParams(this.rowSource);
        return pages == null ? count
                : Math.min(count, com.valsalia.pdf.functions.PdfFunctions.countItems(getTable().session.pdfDocument, pages));
    }

    @Override
    public int getType() throws SQLException {
        return 8;
    }

    private final static void initialize(PdfRecordSet rs, PdfTable table, int fetchSize, int conf,
                                          int options, StorageConfig cx, boolean autoCache) throws SQLException {
        // The table is initialized and prepared before prepareRecords may register its pseudo
        // columns. The column cache is sized by getRowCount, which is the table's column count.
        table.initialize(conf, cx);
        table.prepare(conf);
        table.prepareRecords(autoCache, cx);
        rs.cachedColumns = new PdfTableView[table.getRowCount()];
        rs.state = table.acquireBuffer(fetchSize);
    }

    @Override
    protected ObjectList createEmptyRows(int nRows, boolean createRow, String charset) throws SQLException {
        // Returns an empty list whatever nRows asks for.
        return new ObjectList(0);
    }
}

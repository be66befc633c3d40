/*
 * Builds the PdfTable objects for PdfTable's pool. A ProcedureColumnsReader holder is returned as
 * it is. Otherwise arg2 carries identity, name, fields and connection: a PdfDatabaseFile is opened
 * under mode 6, PageColumns are built for the name, and a PdfTable is made. Code 212992 is thrown
 * when no table matches.
 */
package com.valsalia.sql.pdf;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.Opener;
import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.QualifiedName;
import com.valsalia.pdf.PageState;
import com.valsalia.sql.ProcedureColumnsReader;

import java.sql.SQLException;

class PdfTableFactory implements Opener {
    protected PdfTableFactory() {
    }

    @Override
    public Object open(String key, int lockMode, Object arg2, int options, StorageConfig cx,
                       Object holder) throws SQLException {
        if (holder instanceof ProcedureColumnsReader) {
            return holder;
        }
        Object[] x = (Object[]) arg2;
        AbstractFile identity = (AbstractFile) x[0];
        QualifiedName name = (QualifiedName) x[1];
        PageState fields = (PageState) ((Object[]) arg2)[2];
        PdfDatabase connection = (PdfDatabase) x[3];

        PdfDatabaseFile session = PdfDatabaseFile.open(lockMode, identity, null, connection, 6,
                cx);
        try {
            PageColumns tableInfo = PageColumns.create(session.pdfDocument, name.describe(), connection);
            if (tableInfo != null) {
                return new PdfTable(key, session, tableInfo, fields, connection.getTableOptions(), options, lockMode,
                        cx.timeoutMillis, cx.delayedCloseMillis, cx.maxCacheSize);
            }
            throw DriverRegistry.newSqlException("Failed to find table " + name
                    + " in database " + session.getDescription(), 212992);
        } finally {
            // The factory's own mode 6 hold is always given back, with delayedCloseMillis. A built
            // PdfTable keeps the session through the hold that its constructor takes.
            session.release(6, cx.delayedCloseMillis);
        }
    }
}

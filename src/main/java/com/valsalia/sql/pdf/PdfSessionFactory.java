/*
 * Opener that builds a PdfDatabaseFile from the key, modes and configuration; arg2 must be an
 * Object[] with the AbstractFile, PdfDocument and PdfDatabase in slots 0 to 2, or a cast fails.
 */
package com.valsalia.sql.pdf;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.concurrent.Opener;
import com.valsalia.pdf.PdfDocument;

import java.sql.SQLException;

class PdfSessionFactory implements Opener {
    int sessionType;

    PdfSessionFactory() {
    }

    @Override
    public Object open(String key, int lockMode, Object arg2, int connectionMode, StorageConfig cx,
                       Object holder) throws SQLException {
        Object[] args = (Object[]) arg2;
        return new PdfDatabaseFile(key, (AbstractFile) args[0], (PdfDocument) args[1], (PdfDatabase) args[2],
                connectionMode, lockMode, cx);
    }
}

/*
 * Binds a column value source to a PDF page column, passing the column's precision and name to
 * IndexedParam and keeping the column itself so copyFrom can carry it over.
 */
package com.valsalia.sql.pdf;

import com.valsalia.msg.QualifiedName;
import com.valsalia.sql.ColumnValueSource;
import com.valsalia.sql.IndexedParam;
import com.valsalia.sql.common.ColumnMeta;

final class PdfTableView extends IndexedParam {
    transient PdfColumn pdfTable;

    protected PdfTableView(
        ColumnValueSource 	input,
        int 				recordIndex,
        QualifiedName		path,
        PdfColumn			pdfTable,
        String columnName
        ) {
        super(
            input,
            recordIndex,
            path,
            pdfTable.precision,
            pdfTable.getName(),
            pdfTable,
            columnName
        );
        this.pdfTable = pdfTable;
    }

    @Override
    public void copyFrom(ColumnMeta columnMeta) {
        super.copyFrom(columnMeta);
        if (columnMeta instanceof PdfTableView) {
            // The column is copied only from another PdfTableView; any other source keeps the
            // current one.
            pdfTable = ((PdfTableView) columnMeta).pdfTable;
        }
    }
    
}

/*
 * Describes the fixed five-column layout of a page table in a PDF database and maps table names to
 * page numbers. A table name is either the document's file name, compared case-insensitively, or
 * "Page" followed by a page number. create builds the columns only when that number falls within
 * the document's pages. setPageNo stores the same number on a qualified name so getParams can read
 * it back later. The constructor's name lookup maps each column name to its position, matching the
 * index constants.
 */
package com.valsalia.sql.pdf;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.ChangeTracker;
import com.valsalia.global.DottedName;
import com.valsalia.global.FlagSet;
import com.valsalia.msg.QualifiedName;
import com.valsalia.pdf.PdfDocument;

import java.sql.SQLException;
import java.sql.Types;

public class PageColumns {

    public static PageColumns create(PdfDocument pdf, String tableName, PdfDatabase db) throws SQLException {
        // The file's own name skips the page check; any other name must parse to a page in
        // 1..pageCount, so with 5 pages "page3" passes, while "Page0", "Page6" or "Sheet1" give
        // null.
        if (!tableName.equalsIgnoreCase(fileName(pdf.getFile()))) {
            int pageNo = parsePageNo(tableName);
            if (pageNo <= 0 || pageNo > pdf.getPageCount()) {
                return null;
            }
        }
        PdfColumn pageNo = new PdfColumn(PageColumns.pageNoName, Types.INTEGER, PageColumns.pageNoIndex, db.getColumnOptions());
        pageNo.setNumeric(true);
        PdfColumn yc = new PdfColumn(PageColumns.coordinateYName, Types.FLOAT, PageColumns.coordinateYIndex, db.getColumnOptions());
        yc.setNumeric(true);
        PdfColumn textLine = new PdfColumn(PageColumns.textLineName, Types.LONGVARCHAR, PageColumns.textLineIndex, db.getColumnOptions());
        PdfColumn words = new PdfColumn(PageColumns.wordsName, 1132, PageColumns.wordsIndex, db.getColumnOptions());
        PdfColumn xc = new PdfColumn(PageColumns.coordinateXName, Types.FLOAT, PageColumns.coordinateXIndex, db.getColumnOptions());
        xc.setNumeric(true);
        // Array order must match the *Index constants: PageNo 0, CoordinateY 1, TextLine 2, Words
        // 3, CoordinateX 4.
        PdfColumn[] columns = { pageNo, yc, textLine, words, xc };
        return new PageColumns(columns);
    }

    public static void setPageNo(PdfDocument pdf, QualifiedName pi) throws SQLException {
        if (!pi.describe().equalsIgnoreCase(fileName(pdf.getFile()))) {
            int pageNo = parsePageNo(pi.describe());
            // An out-of-range or unparsable name leaves the user data unchanged, so getParams sees
            // whatever was stored there before.
            if (0 < pageNo && pageNo <= pdf.getPageCount()) {
                FlagSet pageNos = new FlagSet(1);
                pageNos.add(pageNo);
                pi.setUserData(pageNos);
            }
        }
    }

    public static FlagSet getParams(QualifiedName pi) throws SQLException {
        // Yields the one-page set stored by setPageNo; a null name gives null.
        return pi == null ? null : (FlagSet) pi.getUserData();
    }

    public static int parsePageNo(String name) {
        // The prefix check ignores case, but the remainder goes to parseInt as is: "Page12" gives
        // 12 and "page-3" gives -3, while "Page" or "Page1a" give Integer.MIN_VALUE, which every
        // range check above treats as out of range.
        if (name.toLowerCase().startsWith("page")) {
            try {
                return Integer.parseInt(name.substring(4));
            } catch (final NumberFormatException e) {
                return Integer.MIN_VALUE;
            }
        }
        return Integer.MIN_VALUE;
    }

    public static String pageName(PdfDocument pdf, int pageNo) {
        // Inverse of parsePageNo: zero or less names the whole file, so pageName(pdf, 7) is
        // "Page7", and parsePageNo of that is 7 again.
        if (pageNo <= 0) {
            return fileName(pdf.getFile());
        }
        return "Page" + pageNo;
    }

    /**
     * The file's name without its folder: a remote file's getName is its whole URL.
     */
    static String fileName(AbstractFile file) {
        String name = file.getName();
        // With no '/', lastIndexOf returns -1 and the whole name is kept; "dir/a.pdf" gives
        // "a.pdf".
        return name.substring(name.lastIndexOf('/') + 1);
    }

    protected final static String pageNoName = "PageNo"; //$NON-NLS-1$
    protected final static String coordinateYName = "CoordinateY"; //$NON-NLS-1$
    protected final static String textLineName = "TextLine"; //$NON-NLS-1$
    protected final static String wordsName = "Words"; //$NON-NLS-1$
    protected final static String coordinateXName = "CoordinateX"; //$NON-NLS-1$

    public final static int pageNoIndex = 0;
    public final static int coordinateYIndex = 1;
    public final static int textLineIndex = 2;
    public final static int wordsIndex = 3;
    public final static int coordinateXIndex = 4;

    public boolean keyed = false;

    private final PdfColumn[] columns;
    public ChangeTracker columnLookup;

    public PageColumns(PdfColumn[] columns) {
        this.columns = columns;

        //build transient information from columns
        columnLookup = new ChangeTracker(16, true);
        for (int i = 0; i < columns.length; i++) {
            columnLookup.put(columns[i].getName(), i);
        }
    }

    public int getColumnCount() {
        return columns.length;
    }

    public PdfColumn getColumn(int columnIndex) {
        return columns[columnIndex];
    }

    public int indexOfColumn(DottedName columnName) {
        int index = columnLookup.indexOf(columnName);
        if (index >= 0) {
            return index;
        }
        // Any negative lookup result becomes Integer.MIN_VALUE, the same sentinel parsePageNo uses
        // for a bad name.
        return Integer.MIN_VALUE;
    }
}

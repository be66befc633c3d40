/*
 * Exposes one PDF document as a database file whose pages act as tables. open looks the file up in
 * a shared cache keyed by path and mode, reusing the document of a database that already owns the
 * file, and checks the document's password on each call. The constructor either opens the pages
 * itself through doInitialize, using the master passed via config.syncLock, or takes ownership of
 * the file when a document is handed in. The page operations check page numbers against the
 * document's page count, open and release a PdfTable with an allow-null flag, and apply
 * page-format changes to a copy of the master's page state. closeResource flushes and closes the
 * document under the same lock as prepare.
 */
package com.valsalia.sql.pdf;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.BaseRemoteFile;
import com.valsalia.concurrent.ObjectCache;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.Constants;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.msg.QualifiedName;
import com.valsalia.pdf.PageState;
import com.valsalia.pdf.PdfDocument;
import com.valsalia.pdf.functions.PdfFunctions;
import com.valsalia.pdf.layout.PdfFormatImpl;
import com.valsalia.sql.SqlDataType;

import java.sql.DriverManager;
import java.sql.SQLException;

class PdfDatabaseFile extends BaseRemoteFile{

    /**
     * A single cache serves all instances; getCache and clearCache both use it, so clearing drops
     * every cached database.
     */
    private transient static ObjectCache databaseCache = new ObjectCache(new PdfSessionFactory());

    protected PdfDocument pdfDocument;

    @Override
    protected String getTypeName() {
        return "database"; //$NON-NLS-1$
    }

    protected PdfDatabaseFile(
        String             phyPath,
        AbstractFile  file,
        PdfDocument   pdfDocument,
        PdfDatabase         master,
        int                 mode,
        int                 flags,
        StorageConfig       config
    ) throws SQLException {
        super(phyPath, file, mode, flags, config, config.accessMode);
        this.pdfDocument = pdfDocument;
        if (pdfDocument == null) {
            // doInitialize reads the master back from config.syncLock, so it is stored there
            // before initialize is called.
            config.syncLock = master;
            initialize(mode, config);
        } else {
            // When a document is supplied, the file is claimed only if it has no owner yet; open
            // relies on this owner link to share the document later.
            if (file.getOwner() == null) {
                file.setOwner(this);
            }
        }
        useSharedPool = false;
    }

    @Override
    protected ObjectCache getCache() {
        return databaseCache;
    }

    protected static final void clearCache() {
        databaseCache.clearAll();
    }

    protected static final PdfDatabaseFile open(
        int                 mode,
        AbstractFile  file,
        PdfDocument         doc,
        PdfDatabase         master,
        int                 flags,
        StorageConfig       config
    ) throws SQLException {
        // Appending the mode as a char gives one cache entry per path and mode, so opening the
        // same path in mode 1 and mode 2 yields two different keys.
        String key = file.getPath() + (char) mode;

        // reuse the document of a database already attached to the file
        if (doc == null) {
            // When no document is passed, the one from the database already owning the file is
            // reused instead of opening the file again.
            // An archive entry's owner is its archive file, not a database.
            if (file.getOwner() instanceof PdfDatabaseFile) {
                doc = ((PdfDatabaseFile) file.getOwner()).pdfDocument;
            }
        }

        // doc may still be null here, in which case the constructor opens the pages itself.
        Object obj = databaseCache.load(
           key,
           mode,
           new Object[] { file, doc, master },
           flags,
           config
        );
        // The cache reports a timed-out wait with the TIMED_OUT marker rather than an exception,
        // so it is turned into one here, quoting config.timeout in milliseconds.
        if (obj == Constants.TIMED_OUT) {
            throw DriverRegistry.newSqlException(
                "Timeout Interrupted Exception: beyond " + config.timeout + " msecs to open a database of " + file.getName() + ".", //$NON-NLS-1$
                721152
            );
        }
        PdfDatabaseFile pdfDatabase = (PdfDatabaseFile) obj;
        // The password is checked with the caller's master context on each open, cache hits
        // included.
        pdfDatabase.pdfDocument.checkPassword(master.getPdfContext());
        return pdfDatabase;
    }

    @Override
    public void closeResource() throws SQLException {
        closeDocument();
    }

    @Override
    public boolean equals(Object arr) {
        if (this == arr)
            return true;
        if (arr instanceof PdfDatabaseFile) {
            // A PdfDatabaseFile is unwrapped to its handle, so two databases on the same file
            // compare equal, and a database also equals its bare AbstractFile.
            arr = ((PdfDatabaseFile) arr).handle;
        }
        if (arr instanceof AbstractFile) {
            return arr.equals(handle);
        }
        return false;
    }

    private synchronized void closeDocument() throws SQLException {
        try{
            // state stays 4 while closing and is set back to 1 in the finally block, even when
            // flushing or closing throws.
            state = 4;
            if (pdfDocument!= null){
                // The handle leaves its cache before the flush, so it is removed even if the flush
                // fails.
                handle.removeFromCache();
                try{
                    // Pending changes are written before the document is closed.
                    pdfDocument.flushChanges(true);
                    pdfDocument.close();
                    pdfDocument = null;
                }catch(SQLException x){
                    // A failed flush or close is logged and passed on. The document reference is
                    // kept, so close can be retried.
                    DriverManager.println(x.getMessage());
                    throw x;
                }
            }
            // Reached only when nothing was thrown, so a failed close also keeps the handle; with
            // no document left, the handle is still cleared.
            handle = null;
        }finally{
            state = 1;
        }
    }

    @Override
    public synchronized void prepare(int mode) throws SQLException {
        // Rejects a closed database before the document, which closeDocument sets to null, is
        // touched.
        checkNotClosed();
        pdfDocument.setMode(mode);
    }

    @Override
    protected void doInitialize(
        int                 mode,
        StorageConfig       config
    ) throws SQLException{
        try{
            PdfDatabase master = (PdfDatabase) config.syncLock;
            pdfDocument  = PdfFunctions.openPages(
                    handle,
                    mode,
                    getFlags(),
                    master.getPdfContext(),
                    new PdfFormatImpl()
            );
        }catch(SQLException e){
            // The cause is chained, and its message is repeated after the database description.
            throw DriverRegistry.chainSqlException(
                "Failed to load database " + getDescription() + ":" + e.getMessage(),
                e
            );
        }
    }

    protected int dropPage(
        boolean             ifExists,
        int                 pageNo,
        QualifiedName       pi,
        PageState  pdfContext,
        int                 mode,
        StorageConfig       config,
        PdfDatabase         master
    ) throws SQLException{
        // Only pages past the end are rejected here; with 5 pages, dropping page 6 returns 0 under
        // IF EXISTS and throws otherwise.
        if (pageNo > pdfDocument.getPageCount()) {
            if (ifExists){
                return 0;
            }else{
    			throw DriverRegistry.newSqlException(
    				"Failed to drop page "+ pi+ " because it doesn't exists.",
    				212992
    			);
            }
        }

        // The same flag is passed to open and release; open may then return null, which is simply
        // skipped.
        final int ALLOW_NULL_TABLE = 1;
        PdfTable pdfTable = PdfTable.open(
            mode,
            handle,
            pi,
            pdfContext,
            master,
            ALLOW_NULL_TABLE,
            config
        );
        if (pdfTable != null){
            // The table is released before its page is deleted.
            pdfTable.release(ALLOW_NULL_TABLE, -1);
            pdfTable = null;
        }
        boolean dropped = pdfDocument.deletePage(pageNo);

        // Reports one affected page when deletePage succeeded and zero otherwise.
        return dropped?1:0;
    }

    protected int createPage(
        boolean             ifNotExists,
        int                 pageNoFrom,
        QualifiedName       pi,
        ObjectList          initValues,
        ObjectList[]        initColumns,
        StorageConfig       config,
        PdfDatabase         master
    ) throws SQLException{
        // Together these checks admit only pageCount + 1 or a non-positive number: with 5 pages,
        // Page3 already exists and Page7 would leave a gap, while Page6 continues the document.
        if (pageNoFrom > 0 && pageNoFrom <= pdfDocument.getPageCount()) {
			throw DriverRegistry.newSqlException(
				"Failed to create page " + pi + " because the pdf document has already " + pdfDocument.getPageCount() + " pages.",
				212992
			);
        }
        if (pageNoFrom > pdfDocument.getPageCount() + 1) {
            throw DriverRegistry.newSqlException(
                "Failed to create page " + pi + " because the pdf document has only " + pdfDocument.getPageCount() + " pages.",
                212992
            );
        }
        // A non-null result means the name already resolves to a table, such as the file's own
        // name or a page within range.
        PageColumns pageInfo = PageColumns.create(pdfDocument, pi.describe(), master);
        if(pageInfo != null){
            if(ifNotExists){
                return 0;
            }else{
                throw DriverRegistry.newSqlException(
                    "Failed to create page "+ pi + " because it exists.",
                    786710
                );
            }
        }

        // extract format attributes
        PageState pdfContext = master.getPdfContext();
        // Only non-null "size" and "rotate" attributes are applied; other keys are ignored.
        for (int i = 0; i < initValues.size(); i++) {
            SqlDataType conditionalSource = (SqlDataType) initValues.get(i);
            String key = conditionalSource.getDeclaration();
            Object value = conditionalSource.getValue();
            if (value != null && ("size".equalsIgnoreCase(key) || "rotate".equalsIgnoreCase(key))) {
                // The master's context is cloned on the first change only, so the master's shared
                // page settings stay untouched and later attributes modify the same clone.
                if (pdfContext == master.getPdfContext()) {
                    pdfContext = (PageState) pdfContext.clone();
                }
                if ("size".equalsIgnoreCase(key)) {
                    pdfContext.pageSettings.setSize(TypeConverter.toStr(value, config.charSet));
                } else {
                    pdfContext.pageSettings.setRotate(TypeConverter.toInt(value, config.charSet));
                }
            }
        }

        // The new page uses the master's settings unless a size or rotate attribute produced a
        // clone.
        pdfDocument.openPage(pdfContext);

        return 1;
    }

    protected int alterTable(
        boolean             ifExists,
        QualifiedName       pi,
        IntHashtable   modified,
        PageState  pdfContext,
        StorageConfig       config,
        PdfDatabase         master
    ) throws SQLException{
        int rowsAffected = 0;

        final int ALLOW_NULL_TABLE = 1;
        PdfTable pdfTable = null;
        try{
            // Unlike dropPage and truncateTable, this opens the table with this file's flags
            // instead of a caller-supplied mode.
            pdfTable = PdfTable.open(
                this.getFlags(),
                this.handle,
                pi,
                pdfContext,
                master,
                ALLOW_NULL_TABLE,
                config
            );
            if (pdfTable == null){
                if (ifExists){
                    return 0;
                }else{
    		        throw DriverRegistry.newSqlException(
    			        "Failed to alter table "+ pi+ " because it doesn't exist.",
    			        212992
    		        );
                }
            }

            // Only the list under this key is read; a missing entry leaves rowsAffected at 0.
            ColumnNameList columns = (ColumnNameList) modified.get(95);
            if (columns != null) {
               for (int i = 0; i < columns.size(); i++) {
                  SqlDataType conditionalSource = (SqlDataType) columns.get(i);
                  String key = conditionalSource.getDeclaration();
                  Object value = conditionalSource.getValue();
                  if (value != null && ("size".equalsIgnoreCase(key) || "rotate".equalsIgnoreCase(key))) {
                     if (pdfContext == master.getPdfContext()) {
                         pdfContext = (PageState) pdfContext.clone();
                     }
                     if ("size".equalsIgnoreCase(key)) {
                         pdfContext.pageSettings.setSize(TypeConverter.toStr(value, config.charSet));
                     } else {
                         pdfContext.pageSettings.setRotate(TypeConverter.toInt(value, config.charSet));
                     }
                  }
               }
               // Pages are counted only when the context differs from the master's, which, when
               // the caller passed the master's context, means the loop cloned it for a size or
               // rotate value.
               if (pdfContext != master.getPdfContext()) {
                  rowsAffected = PdfFunctions.countMatchingPages(pdfDocument, PageColumns.getParams(pi), pdfContext);
               }
            }
        }finally{
            // The table is released on every exit, exceptions included; a missing table leaves
            // nothing to release.
            if (pdfTable != null){
                pdfTable.release(ALLOW_NULL_TABLE, -1);
                pdfTable = null;
            }
        }

        return rowsAffected;
    }

    protected int truncateTable(
        boolean             ifExists,
        QualifiedName       pi,
        PageState  pdfContext,
        int                 mode,
        StorageConfig       config,
        PdfDatabase         master
    ) throws SQLException{
        int rowsAffected = 0;
        final int ALLOW_NULL_TABLE = 1;
        PdfTable pdfTable = null;
        try{
            pdfTable = PdfTable.open(
                mode,
                this.handle,
                pi,
                pdfContext,
                master,
                ALLOW_NULL_TABLE,
                config
            );
            if (pdfTable == null){
                if (ifExists){
                    return 0;
                }else{
    		        throw DriverRegistry.newSqlException(
    			        "Failed to truncate table " + pi + " because it doesn't exists.",
    			        212992
    		        );
                }
            }
            // Counts the matching entries using the page set that setPageNo stored on the name, or
            // null when the name is the whole file.
            rowsAffected = PdfFunctions.countMatchingEntries(pdfTable.tableInfo, pdfDocument, PageColumns.getParams(pi), pdfContext);
        }finally{
            if (pdfTable != null){
                pdfTable.release(ALLOW_NULL_TABLE, -1);
                pdfTable = null;
            }
        }

        return rowsAffected;
    }

}

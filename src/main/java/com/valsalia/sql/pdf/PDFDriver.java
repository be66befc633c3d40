package com.valsalia.sql.pdf;

import com.valsalia.sql.HxttDriver;

public class PDFDriver extends HxttDriver {

    static {

        // register ourselves with the SQL driver
        HxttDriver
                .register(new PDFDriver());
    }

    /*
     * Creates an instance of the PDF JDBC driver
     */
    public PDFDriver() {
        super(17);
    }

    /**
     * This method clears the resources held by the PDF driver's table pool and database cache.
     */
    public static final void releaseAll() {
        // Table pool is cleared before the database cache.
        PdfTable.clearPool();
        PdfDatabaseFile.clearCache();
        // Finalization and gc are only requested; the JVM may ignore them.
        System.runFinalization();
        System.gc();
    }

    private static final String M_VERSION = "1.1.011";

    private static final String TRIAL = "Acme PDF JDBC4.0 Driver (Version " + M_VERSION
            + ") For Evaluation Purpose. Compiled: March 20, 2019";

    private static final String getVersionInfo() {
        return TRIAL;
    }

    /**
     * Running the class prints its version banner.
     */
    public static void main(java.lang.String[] args) {
        java.lang.System.out.println(getVersionInfo());
    }
}

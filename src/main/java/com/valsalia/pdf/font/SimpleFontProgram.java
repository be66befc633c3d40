package com.valsalia.pdf.font;

import com.valsalia.pdf.objects.PdfDictionary;

import java.sql.SQLException;

/**
 * Base class for font programs that cover a range of character codes.
 */
public abstract class SimpleFontProgram extends PdfFont {
    public SimpleFontProgram(String name, FontDescriptor desc, PdfDictionary dic)
            throws SQLException {
        super(name, desc, dic);
    }

    public int getCharCount() {
        return getLastChar() - getFirstChar() + 1;
    }

}

/*
 * A PageFormat whose size entry may only be a name that PdfRectangle.fromName recognises: setSize
 * drops any other name, accept rejects one, and getPageHeight reads the height of the stored size.
 */
package com.valsalia.pdf;

import com.valsalia.json.page.PageFormat;
import com.valsalia.pdf.page.PdfRectangle;

import java.sql.SQLException;

public class FontSizeAttributes extends PageFormat {

  /** Stores the size only when it names a known size. */
  @Override
  public void setSize(String id) {
    if (id != null) {
      if (PdfRectangle.fromName(id) != null) {
        put("size", id);
      }
    }
  }

  public float getPageHeight() throws SQLException {
    return PdfRectangle.fromName(getSize()).getHeight();
  }

  @Override
  public boolean accept(String key, Object value) {
    if ("size".equalsIgnoreCase(key)) {
      PdfRectangle size = PdfRectangle.fromName((String) value);
      return size != null;
    }

    // Keys other than size, matched in any case, fall back to the PageFormat rules.
    return super.accept(key, value);
  }

}

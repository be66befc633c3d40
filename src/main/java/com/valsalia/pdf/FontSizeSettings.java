package com.valsalia.pdf;

import com.valsalia.json.page.ColumnBinder;
import com.valsalia.json.page.FieldInfo;

public class FontSizeSettings extends ColumnBinder {

  private static FieldInfo[] DEFAULT_SCHEMA = {
    new FieldInfo("fontSize", 4)
  };

  public FontSizeSettings() {
    super(DEFAULT_SCHEMA);
    // Non-positive sizes are ignored, so the value stays at least 1 once set.
    setFontSize(12);

  }

  public int getFontSize() {
    // Falls back to 12 when no value is stored.
    return getInt("fontSize", 12);
  }

  /**
   * Sets the font size; values that are not positive are ignored.
   */
  public void setFontSize(int size) {
    if (size > 0) {
      put("fontSize", new Integer(size));
    }

  }

}

/*
 * Gives subclasses protected access to the PDF dictionary they were built from.
 */
package com.valsalia.pdf.graphics2;

import com.valsalia.pdf.objects.PdfDictionary;

public class DictionaryHolder
{
  private PdfDictionary dict;

  protected PdfDictionary getDictionary()
  {
    return dict;
  }

  public DictionaryHolder(PdfDictionary dict) {
    this.dict = dict;
  }
}

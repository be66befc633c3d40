package com.valsalia.pdf.decode;

class BitmapCursor
{
  private int column;
  private int row;
  private Bitmap bitmap;
  
  protected BitmapCursor(Bitmap paramBitmap)
  {
    this.bitmap = paramBitmap;
  }
  
  protected void setPosition(int paramInt1, int paramInt2)
  {
    this.column = paramInt1;
    this.row = paramInt2;
  }
  
  // Returns the pixel at the cursor and advances one column; outside the bitmap reads as 0.
  protected int nextPixel()
  {
    if ((this.row < 0) || (this.row >= this.bitmap.getHeight())) {
      return 0;
    }
    if (this.column >= this.bitmap.getWidth()) {
      return 0;
    }
    if (this.column < 0)
    {
      this.column += 1;
      return 0;
    }
    int i = this.bitmap.getPixel(this.column, this.row);
    this.column += 1;
    return i;
  }
}

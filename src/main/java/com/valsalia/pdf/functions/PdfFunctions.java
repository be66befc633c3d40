/*
 * Exposes the pages of an opened PdfDocument as a keyed row set, where each row is one layout line
 * and its key packs the page number and the line's y into 8 bytes. Every row-level method takes
 * the document plus an optional FlagSet of selected page numbers, kept sorted for binarySearch;
 * null means all pages 1..getPageCount(). Keys from encodeKey flow into nextKey, indexOfKey,
 * fillEntries, setFlagAt and applyCellValues, which decode them back to a page and a y. ZERO_BYTES
 * and MAX_KEY_BYTES act as before-first and after-last keys. A document from openPages must exist
 * before any of these calls.
 */
package com.valsalia.pdf.functions;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.DottedName;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;
import com.valsalia.json.JsonArray;
import com.valsalia.pdf.PageState;
import com.valsalia.pdf.PdfDocument;
import com.valsalia.pdf.layout.Line;
import com.valsalia.pdf.layout.PageLayout;
import com.valsalia.pdf.layout.TextFormat;
import com.valsalia.sql.ColumnValue;
import com.valsalia.sql.pdf.IndexedValues;
import com.valsalia.sql.pdf.PageColumns;

import java.sql.SQLException;

public class PdfFunctions{



  /**
   * Matches the row name case-insensitively; for the page, font and text options it loads the
   * evaluated value into that settings object and stores the object back into the column. The
   * password option only loads properties and returns false, as does any other name, which is not
   * evaluated at all.
   */
  public static boolean applyCurrentOption(PageState ps, ColumnValue value,int index,String sname)throws SQLException{
    boolean changed = false;
    String name = value.getRow().getName();
    if(name.equalsIgnoreCase("CURRENT_Page")){
      changed = ps.pageSettings.loadFields(value.evaluate(index,sname),sname);
      value.setValue(ps.pageSettings);
    }else if(name.equalsIgnoreCase("CURRENT_Font")){
      changed = ps.fontSettings.loadFields(value.evaluate(index,sname),sname);
      value.setValue(ps.fontSettings);
    }else if(name.equalsIgnoreCase("CURRENT_TextFormat")){
      changed = ps.textSettings.loadFields(value.evaluate(index,sname),sname);
      value.setValue(ps.textSettings);
    }else if(name.equalsIgnoreCase("CURRENT_Password")){
      ps.loadProperties(value.evaluate(index,sname));
    }
    return changed;
  }

  /**
   * Builds the option columns under the exact names that applyCurrentOption compares against, so
   * the two lists must be kept in step.
   */
  public static ObjectList createCurrentOptions(PageState ps)throws SQLException{
    ObjectList all = new ObjectList();
    all.add(new ColumnValue(new DottedName("CURRENT_Page"),     1133,ps.pageSettings));
    all.add(new ColumnValue(new DottedName("CURRENT_Font"),     1133,ps.fontSettings));
    all.add(new ColumnValue(new DottedName("CURRENT_TextFormat"),       1133,ps.textSettings));
    all.add(new ColumnValue(new DottedName("CURRENT_Password"),       1133,ps.textSettings));
    return all;
  }

  /**
   * Returns the document already opened for the range start..end, so callers never see an unopened
   * one.
   */
  public static PdfDocument openPages(AbstractFile file,int start,int end,PageState ps,TextFormat format)throws SQLException{
    PdfDocument doc;
    doc = new PdfDocument(file,ps,format);
    doc.open(start,end);
    return doc;

  }

  /**
   * Sums the item counts of all pages, or of the selected pages only; an empty selection gives 0.
   */
  public static int countItems(PdfDocument doc,FlagSet pageFlags)throws SQLException{
    int total =0;
    PageLayout page;
    if(pageFlags==null){
      for(int p=1;p<=doc.getPageCount();p++){
        page = doc.getPageOrThrow(p);
        total += page.getItemCount();
      }
    }else{
      for(int f=0;f<pageFlags.size();f++){
        page = doc.getPageOrThrow(pageFlags.get(f));
        total += page.getItemCount();
      }
    }
    return total;
  }

  /**
   * Returns the 1-based position of a key among all rows. For example, with page 1 holding 3 rows
   * and a key on page 2 whose first row at or below the key's y is row 1, the count is 3 then 4
   * then 5.
   */
  public static int indexOfKey(PdfDocument doc,FlagSet pageFlags,byte[] b)throws SQLException{
    int total = 0;
    int a = decodeIndex(b);
    PageLayout page=null;
    boolean match = false;
    if(pageFlags==null){
      for(int p=1;p<=doc.getPageCount();p++){
        page = doc.getPageOrThrow(p);
        if(a==p){
          match = true;
          break;
        }
        total += page.getItemCount();
      }
    }else{
      // A miss gives -(insertion point)-1, which the else branch below relies on.
      a = pageFlags.binarySearch(a);
      if(a>=0){
        // Pages before the key's position are added up; at p==a the loop stops with page left on
        // the key's page.
        for(int p=0;p<=a;p++){
          page = doc.getPageOrThrow(pageFlags.get(p));
          if(a==p){
            match = true;
            break;
          }
          total += page.getItemCount();
        }
      }else{
        // Not selected: -1-a is the number of selected pages that sort before the key, and those
        // pages are read through pageFlags.
        for(int p=0;p<-1-a;p++){
          page = doc.getPageOrThrow(pageFlags.get(p));
          total += page.getItemCount();
        }
      }
    }
    if(match){
      float f = decodeFloat(b);
      // Each row visited is counted, and the count returns at the first row whose y is at or below
      // the key's y; if none qualifies, all rows of the page are counted.
      for(int l=0;l<page.getItemCount();l++){
        total++;
        if(page.getItem(l).getY()<=f){
          return total;
        }
      }
    }else{
      total++; //out of page area
    }
    return total;
  }

  /**
   * Page index goes in bytes 0-3 and y in bytes 4-7, the layout decodeIndex and decodeFloat read
   * back.
   */
  public static byte[] encodeKey(int pageIndex,float y){
    byte[] b = new byte[8];
    ByteUtil.writeInt(pageIndex,b,0,4);
    ByteUtil.writeFloat(y,b,4);
    return b;
  }

  /**
   * Null or short input gives 0, and values above MAX_PAGE are negated, so callers route both into
   * their before-first branch.
   */
  public static int decodeIndex(byte[] b){
    int pageIndex = 0;
    if(b!=null && b.length>=4){
      pageIndex = ByteUtil.readUnsigned(b,0,4);
      if(pageIndex>MAX_PAGE){
        pageIndex = -pageIndex;
      }
    }
    return pageIndex;
  }

  /**
   * Input shorter than 8 bytes gives 0.
   */
  public static float decodeFloat(byte[] b){
    float f = 0;
    if(b!=null && b.length>=8){
      f = ByteUtil.readFloat(b,4);
    }
    return f;

  }

  public static final int ZERO_PAGE = 0;
  /**
   * Page indexes at or above this mean after the last row in nextKey, findBackward and
   * fillEntries.
   */
  public static final int MAX_PAGE = 0x0FFFFFFF;
  public static final byte[] ZERO_BYTES = new byte[]{ 0,0,0,0};
  /**
   * Both sentinels are only 4 bytes long, so decodeFloat reads no y from them.
   */
  public static final byte[] MAX_KEY_BYTES = new byte[]{ 15,-1,-1,-1};

  /**
   * Moves inOffset rows from the key. Before the first row, a non-positive offset stays there;
   * after the last, a non-negative offset stays there; otherwise the walk runs forward or backward
   * from the decoded page and y.
   */
  public static byte[] nextKey(PdfDocument doc,FlagSet pageFlags,byte[] inByte,int inOffset)throws SQLException{
    int a = decodeIndex(inByte);
    if(a<=0){
      if(inOffset<=0){
        return ZERO_BYTES;
      }else{
        return findForward(doc,pageFlags,0,largeFloat(),inOffset);
      }
    }else if(a>=MAX_PAGE){
      if(inOffset>=0){
        return MAX_KEY_BYTES;
      }else{
        return findBackward(doc,pageFlags,MAX_PAGE,-largeFloat(),inOffset);
      }
    }else{
      float f = decodeFloat(inByte);
      if(inOffset>=0){
        return findForward(doc,pageFlags,a,f,inOffset);
      }else{
        return findBackward(doc,pageFlags,a,f,inOffset);
      }
    }
  }

  /**
   * Used as the y passed when a walk starts at, or carries over to, a page edge.
   */
  private static float largeFloat(){
    return 2147483647;
  }

  /**
   * @param doc PdfDocument
   * @param pageFlags FlagSet
   * @param startPage int
   * @param y float
   * @param offset int
   * @return byte[]
   */
  private static byte[] findForward(PdfDocument doc,FlagSet pageFlags,int startPage,float y,int offset)throws SQLException{
    // Resolves startPage to a real page number p. Without a selection, 0 or less means page 1;
    // with one, p is first a position in the selection and is turned into a page number at the
    // end.
    int p;
    if(pageFlags==null){
      p = startPage<=0?1:startPage;
      if(p>doc.getPageCount()){
        return MAX_KEY_BYTES; //last entry
      }
    }else{
      if(startPage<=0){
        p = 0;
      }else{
        p = pageFlags.binarySearch(startPage);
        if(p>=0){
        }else{
          //start in a page between selection
          p = -p-1;
          // An unselected start page moves to the next selected page and restarts at the same y
          // used for a carry-over.
          y = largeFloat();
        }
      }
      if(p>=pageFlags.size()){
        return MAX_KEY_BYTES; //last entry
      }
      p = pageFlags.get(p);
    }
    PageLayout page = doc.getPageOrThrow(p);
    // A negative result encodes -(insertion point)-1; the insertion point already lies past y, so
    // it uses up one step of a positive offset. For example, -4 becomes index 3, and offset 1
    // becomes 0, landing on row 3.
    int index = page.findRowIndex(y);
    if(index<0){
      index = -index-1;
      if(offset >0){
        offset--;
      }
    }
    index +=offset;
    if(index>=page.getItemCount()){
      // The remaining offset carries over to the next page. For example, offset 5 on page 2 at
      // index 1 with 3 items continues on page 3 with offset 4.
      return findForward(doc,pageFlags,p+1,largeFloat(),index-page.getItemCount()+1);
    }else{
      return encodeKey(p,page.getItem(index).getY());
    }
  }

  /**
   * @param doc PdfDocument
   * @param pageFlags FlagSet
   * @param startPage int
   * @param y float
   * @param offset int
   * @return byte[]
   */
  private static byte[] findBackward(PdfDocument doc,FlagSet pageFlags,int startPage,float y,int offset)throws SQLException{
    // Mirrors findForward: a start at or past MAX_PAGE, or past the page count, begins on the last
    // page, and a page at or below 0 returns the first key.
    int p;
    if(pageFlags==null){
      if(startPage>=MAX_PAGE){
        p = doc.getPageCount();
      }else if(startPage>doc.getPageCount()){
        p = doc.getPageCount();
        y = -largeFloat();
      }else{
        p = startPage;
      }
      if(p<=0){
        return ZERO_BYTES;
      }
    }else{
      if(startPage>=MAX_PAGE){
        p = pageFlags.size()-1;
      }else{
        p = pageFlags.binarySearch(startPage);
        if(p>=0){
        }else{
          //start in a page between selection
          p = -p-2;
          y = -largeFloat();
        }
      }
      if(p<0){
        return ZERO_BYTES; //first entry
      }
      p = pageFlags.get(p);
    }
    PageLayout page = doc.getPageOrThrow(p);
    int index = page.findRowIndex(y);
    if(index<0){
      index = -index-1;
      // The row before the insertion point is the one just above y, and stepping to it uses up one
      // step of a negative offset; at insertion point 0 nothing is adjusted.
      if(index>0){
        index--;
        if(offset<0){
          offset++;
        }
      }
    }
    index +=offset;
    if(index<0){
      // The negative remainder carries over to the previous page as its offset.
      return findBackward(doc,pageFlags,p-1,-largeFloat(),index);
    }else{
      return encodeKey(p,page.getItem(index).getY());
    }
  }

  /**
   * Builds the page description used in the error message in applyUpdates: the file name, "pageN",
   * or "page(a,b,...)".
   */
  private static String describePages(PdfDocument doc,FlagSet pageFlags){
    if(pageFlags==null){
      return doc.getFileName();
    }else if(pageFlags.size()==1){
      return "page"+pageFlags.get(0);
    }else{
      CharStringBuilder csb = new CharStringBuilder();
      csb.appendString("page(");
      for(int t=0;t<pageFlags.size();t++){
        if(t>0){
          csb.append(',');
        }
        csb.appendString(pageFlags.get(t)+"");
      }
      csb.append(')');
      return csb.toString();
    }
  }


  /**
   * Counts the pages for which updatePage reports true; every page in range is visited, with no
   * early exit.
   */
  public static int countMatchingPages(PdfDocument doc,FlagSet pageFlags,PageState filterState)throws SQLException{
    int count=0;
    if(pageFlags==null){
      for(int p=1;p<=doc.getPageCount();p++){
        if(doc.updatePage(p,filterState)){
          count++;
        }
      }
    }else{
      for(int t=0;t < pageFlags.size();t++){
        if(doc.updatePage(pageFlags.get(t),filterState)){
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Same walk as countMatchingPages, but through resetPage.
   */
  public static int countMatchingEntries(PageColumns entries,PdfDocument doc,FlagSet pageFlags,PageState filterState)throws SQLException{
    int count = 0;
    if (pageFlags == null) {
      for (int p = 1; p <= doc.getPageCount(); p++) {
        if(doc.resetPage(p,filterState)){
          count++;
        }
      }
    } else {
      for (int t = 0; t < pageFlags.size(); t++) {
        if(doc.resetPage(pageFlags.get(t),filterState)){
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Copies up to max rows, starting at the begin key, into valueArray and, when given, keyArray,
   * and returns how many were written. Sentinel or unreachable begin keys write only keyArray[0].
   */
  public static int fillEntries(PageColumns entries,PdfDocument doc,FlagSet pageFlags,byte[] begin,byte[][] keyArray,int max,Object[] valueArray,int tail)throws SQLException{
    int page = decodeIndex(begin);
    if(page<=0){
      if(keyArray!=null){
        keyArray[0] = ZERO_BYTES; //first key
      }
      return 0;
    }else if(page>=MAX_PAGE){
      if(keyArray!=null){
        keyArray[0] = MAX_KEY_BYTES; //last key
      }
      return 0;
    }else if(page > 15){
      return 0; //pages above 15 yield no entries
    }
    int start,end;
    if(pageFlags==null){
      end = doc.getPageCount();
      if(page>end){
        if(keyArray!=null){
          keyArray[0] = MAX_KEY_BYTES; //last key
        }
        return 0;
      }
    } else {
      // The start page itself must be selected, otherwise the after-last key is returned.
      if(pageFlags.binarySearch(page)<0){
        if(keyArray!=null){
          keyArray[0] = MAX_KEY_BYTES; //last key
        }
        return 0;
      }
      end = pageFlags.get(pageFlags.size()-1);
    }
    int insertion =0;
    // With a selection, only the selected pages from the start page up to the last selected page
    // are read.
    for(int p=page;p<=end;p++){
      if(pageFlags!=null && pageFlags.binarySearch(p)<0){
        continue;
      }
      PageLayout pg = doc.getPageOrThrow(p);
      start = 0;
      if(p==page){
        // On the start page only, reading begins at the key's row or at its insertion point.
        start = pg.findRowIndex(decodeFloat(begin));
        if(start<0){
          start = -start-1;
        }
      }
      for(int t=start;t<pg.getItemCount();t++){
        Line line = pg.getItem(t);
        // Null lines are skipped and not counted toward max.
        if(line!=null){
          if(keyArray!=null){
            keyArray[insertion] = encodeKey(p,line.getY());
          }
          valueArray[insertion] = new IndexedValues(p,line);
          insertion++;
          // The limit is checked after storing, so one row is stored before max is compared.
          if(insertion>=max){
            return insertion;
          }
        }
      }
    }
    return insertion;
  }


  /**
   * Returns the row only for an exact match of page and y; an unselected or out-of-range page or
   * an unmatched y gives null.
   */
  public static IndexedValues findEntry(PageColumns entries,PdfDocument doc,FlagSet pageFlags,int pageIndex,float y)throws SQLException{
    PageLayout page;
    if(pageFlags==null || pageFlags.binarySearch(pageIndex)>=0){
    }else{
      return null;
    }
    if(pageIndex>doc.getPageCount() || pageIndex <=0){
      //page outside of layout range
      return null;
    }else{
      page = doc.getPageOrThrow(pageIndex);
    }
    int index = page.findRowIndex(y);
    return index<0?null:new IndexedValues(pageIndex,page.getItem(index));
  }

  /**
   * For Line values, column 1 gives y, column 2 the text built with the document's listener,
   * column 3 a JsonArray from collectItems(2), and column 4 the x of the first word; anything else
   * is returned as stored.
   */
  public static Object getCellValue(IndexedValues row,int columnIndex,PdfDocument doc)throws SQLException{
    Object v = row.getValue(columnIndex);
    if(v instanceof Line){
      switch (columnIndex) {
        case 1: return new java.lang.Float(((Line)v).getY());
        case 2: CharStringBuilder csb = new CharStringBuilder();
                ((Line)v).appendText(csb,doc.getListener());
                return csb.toString();
        case 3: return new JsonArray(((Line)v).collectItems(2));
        case 4: return new java.lang.Float(((Line)v).wordAt(0).getX());
      }
    }
    return v;
  }

  /**
   * columnTypes runs parallel to changes: type 0 sets the page and is checked against the page
   * count and selection, type 1 sets y and type 4 sets x. Unset coordinates stay at negative
   * infinity.
   */
  public static byte[] applyUpdates(PageColumns entries,PdfDocument doc,FlagSet pageFlags,int[] columnTypes,Object[] changes,PageState filter,String sname)throws SQLException{
    int pageIndex=0;
    float x = Float.NEGATIVE_INFINITY,
         y = Float.NEGATIVE_INFINITY;

    for(int t=0;t<columnTypes.length;t++){
      switch (columnTypes[t]) {
        case 0:
          pageIndex = TypeConverter.toInt(changes[t],sname);
          if(pageIndex>0 && pageIndex<=doc.getPageCount() && (pageFlags==null || pageFlags.findIndex(pageIndex)>=0)){
          }else{
            throw DriverRegistry.newSqlException(pageIndex+" is not an invalid page number for "+describePages(doc,pageFlags),139264);
          }
          break;
        case 1:
          y = TypeConverter.toFloatPrimitive(changes[t],sname);
          break;
        case 4:
          x = TypeConverter.toFloatPrimitive(changes[t],sname);
          break;
      }
    }



    // pageIndex stays 0 only when no type 0 column was given, because an explicit 0 fails the
    // check above.
    if(pageIndex==0){
      //no page specified, use the last page
      if(pageFlags!=null){
        pageIndex = pageFlags.get(pageFlags.size()-1);//last selected page
      }else{
        //last page of the document
        pageIndex = doc.getPageCount();
      }
    }
    int colCount =0;
    // Only the first text column (type 2) is written. A key is returned only when text was added,
    // and it uses the line's y (computed by replaceText when none was given).
    for(int t=0;t<columnTypes.length;t++){
      if(columnTypes[t]==2){
        colCount++;
        y = doc.replaceText(pageIndex,x,y,changes[t],sname);
        break;
      }
    }
    return colCount>0?encodeKey(pageIndex,y):null;
  }

  /**
   * Keys whose page is out of range are ignored without error.
   */
  public static void setFlagAt(PdfDocument doc,byte[] key,boolean value)throws SQLException{
    int p = decodeIndex(key);
    if(p>doc.getPageCount() || p<=0){
      return;
    }
    doc.selectText(p,decodeFloat(key),value);
  }

  /**
   * Only columns 2 and 3 are written, each through addText at the key's page and y. Non-JSON
   * values are turned into strings, with null becoming "", and out-of-range pages are ignored.
   */
  public static void applyCellValues(PdfDocument doc,byte[] key,IndexedValues newRow,String sname)throws SQLException{
    int index = decodeIndex(key);
    if(index>doc.getPageCount() || index<=0){
      return;
    }
    float y = decodeFloat(key);
    for(int k=0;k<newRow.indexes.length;k++){
      Object v = newRow.values[k];
      switch(newRow.indexes[k]){
        case 2:
        case 3:
          if(!(v instanceof JsonArray)){
            v = TypeConverter.toStr(v,sname);
            if(v==null){
              v="";
            }
          }
          doc.addText(index,y,v,sname);
          break;
      }
    }
  }






}

package com.valsalia.swing.util;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TableColumns
{
    /**
     * Label used to obtain font metrics for measuring text
     */
   static public JLabel measureLabel = new JLabel("aaaa");

   private TableColumns()
   {}

   /**
    * Fit a table column to its data
    *
    * @param table - table with the column
    * @param col - column to fit
    * @param numrow - number of rows to examine (at least 10, at most the row count)
    */
   private static void fitColumn(JTable table, int col, int numrow)
   {
       if (table == null)
           return;
       TableModel m = table.getModel();
       if (m == null)
           return;
       if (m.getColumnCount() <= col)
           return;
       int width = 0;
       if (numrow < 10)
           numrow = 10;
       if (m.getRowCount() <= numrow)
           numrow = m.getRowCount();
       for (int i = 0; i < numrow; i++) {
           Object vo = m.getValueAt(i, col);
           if (vo == null)
               continue;

           int w = TableColumns.textWidth(table.getFont(), vo.toString());
           if (width < w)
               width = w;
       }
       width += 5;
       table.getColumnModel().getColumn(col).setWidth(width);
       table.getColumnModel().getColumn(col).setMinWidth(width);
   }

   /**
    * Auto-size the columns in a table
    * @param t - the table
    */
   public static void autoSizeColumns(JTable t)
   {
       TableModel model = t.getModel();
       if (model != null)
           packColumns(t, model.getRowCount());
   }

   /**
    * Auto-size columns when the underlying JTable model contains many rows
    * @param t - the JTable
    * @param numrow - number of rows to examine (at least 10, at most the row count)
    */
   public static void packColumns(JTable t, int numrow) {
       for (int col = t.getColumnCount() - 1; col >= 0; col--) {
           fitColumn(t, col, numrow);
       }
   }
   /**
    * Measure the width of a string in a font
    *
    * @param font - font to use for measuring
    * @param text - string to measure
    * @returns width in pixels
    */
   public static int textWidth(Font font, String text) {
       return measureLabel.getFontMetrics(font).stringWidth(text);
   }
}

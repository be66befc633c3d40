/*
 * Keeps temporary indexes on a statement's parameters in step with the statement's rows. A
 * dispatcher wraps one row source in a delegate chosen by the source's kind. bindParameter creates
 * the dispatcher on a statement when it first needs one, builds a listener for a parameter
 * expression, and registers that listener in both the dispatcher's list and the statement's
 * parameter table. The first search or execute on a listener scans the whole source through
 * runStatement and then sets the active flag. While that flag is set, each dispatch call writes
 * the row into the delegate and then gives every listener the value its source expression resolves
 * to; reset clears the flag.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryOperation;
import com.valsalia.aggregate.Cell;
import com.valsalia.aggregate.NativeFunction;
import com.valsalia.aggregate.SortedRowStore;
import com.valsalia.aggregate.SqlOps;
import com.valsalia.aggregate.ValueCodec;
import com.valsalia.concurrent.InterruptState;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;
import com.valsalia.global.TypeConverter;

import java.sql.SQLException;

/**
 * The dispatch methods that write a row and notify listeners are synchronized on the dispatcher,
 * so one row's write and its callbacks finish before another dispatch on the same dispatcher
 * starts.
 */
public class ParameterDispatcher extends ListCache {
   /**
    * Codes for the kind field; the switches below use the matching literals 0 to 6 rather than
    * these names.
    */
   private static final int KIND_STATEMENT = 0;
   private static final int KIND_STREAM = 1;
   private static final int KIND_CALLABLE = 2;
   private static final int KIND_ARRAY = 3;
   private static final int KIND_LOB = 4;
   private static final int KIND_BLOB = 5;
   private static final int KIND_OTHER = 6;
   /**
    * Chosen once in the constructor from the source's runtime type; it selects which delegate cast
    * and which scan branch apply.
    */
   private int kind;
   /**
    * The row source this dispatcher was built for; runStatement scans it, and for kinds 4 to 6 the
    * whole listener is handed to it.
    */
   private Object source;
   /**
    * One past the constructor's row argument, so an argument of 0 starts scans at row 1; only the
    * counted scans of kinds 0, 2 and 3 use it.
    */
   private int startRow;
   /**
    * Row wrapper written by writeBytes and writeObjects before listeners resolve their source
    * expressions; both methods lock on it.
    */
   protected ColumnValueSource delegate = null;
   /**
    * Listeners notified by every dispatch; close sets this to null.
    */
   protected ObjectList listeners = new ObjectList();
   /**
    * False until prepareListener has run; while it is false, every dispatch method returns without
    * writing or notifying.
    */
   protected boolean active = false;

   /**
    * Maps the source's runtime type to a kind and a delegate. A source not matched by the first
    * six checks is cast to TableResultSet, so any other type throws ClassCastException. Cursor and
    * blob sources are wrapped through the handle or buffer they expose.
    */
   protected ParameterDispatcher(Object var1, int var2) throws SQLException {
      this.source = var1;
      this.startRow = var2 + 1;
      if (this.source instanceof AbstractCachedTable) {
         this.kind = 0;
         this.delegate = new RecordLoader((AbstractCachedTable)this.source);
      } else if (this.source instanceof KeyedTable) {
         this.kind = 1;
         this.delegate = new TableRecord((KeyedTable)this.source);
      } else if (this.source instanceof RecordTable) {
         this.kind = 2;
         this.delegate = new TableBinding((RecordTable)this.source);
      } else if (this.source instanceof ArrayStatement) {
         this.kind = 3;
         this.delegate = new ParamCursor((ArrayStatement)this.source);
      } else if (this.source instanceof CachedTableCursor) {
         this.kind = 4;
         this.delegate = new RecordLoader(((CachedTableCursor)this.source).getHandle());
      } else if (this.source instanceof BlobStatement) {
         this.kind = 5;
         this.delegate = new TableRecord(((BlobStatement)this.source).getBuffer());
      } else {
         this.kind = 6;
         this.delegate = new TableBinding(((TableResultSet)this.source).getTableImpl());
      }
   }

   @Override
   public synchronized void close() {
      if (this.listeners != null) {
         this.reset();
         this.listeners = null;
         this.entries = null;
      }
   }

   /**
    * Resets each listener and clears active, so dispatches are ignored until prepareListener runs
    * again.
    */
   public synchronized void reset() {
      for(int var1 = 0; var1 < this.listeners.size(); ++var1) {
         ((IndexListener)this.listeners.get(var1)).reset();
      }

      this.active = false;
   }

   /**
    * Object-row path: writes the values into the delegate for row var1, then passes each listener
    * its resolved source value through accept. Unlike the byte paths, this path checks no listener
    * filter.
    */
   public synchronized void dispatchObjects(int var1, Object[] var2, int var3, String var4) throws SQLException {
      if (this.active) {
         this.writeObjects(var1, var2);

         for(int var5 = 0; var5 < this.listeners.size(); ++var5) {
            IndexListener var6 = (IndexListener)this.listeners.get(var5);
            var6.accept(SqlOps.resolveValue(var6.getSource(), var3, var4), var1, var3, var4);
         }
      }

   }

   /**
    * Routes by the shape of the value; anything that is not a byte array must be an Object array,
    * or the cast throws ClassCastException.
    */
   public void dispatchValue(int var1, Object var2, int var3, String var4) throws SQLException {
      if (var2 instanceof byte[]) {
         this.dispatchBytes(var1, (byte[])var2, var3, var4);
      } else {
         this.dispatchObjects(var1, (Object[])var2, var3, var4);
      }

   }

   /**
    * Dispatches the whole array, passing offset 0 and its full length.
    */
   public void dispatchBytes(int var1, byte[] var2, int var3, String var4) throws SQLException {
      this.dispatchBytesRange(var1, var2, 0, var2.length, var3, var4);
   }

   /**
    * Byte-row path: writes the slice into the delegate, then notifies only those listeners that
    * have no filter or whose filter evaluates true for this row.
    */
   public synchronized void dispatchBytesRange(int var1, byte[] var2, int var3, int var4, int var5, String var6) throws SQLException {
      if (this.active) {
         this.writeBytes(var1, var2, var3, var4);

         for(int var7 = 0; var7 < this.listeners.size(); ++var7) {
            IndexListener var8 = (IndexListener)this.listeners.get(var7);
            if (var8.getFilter() == null || SqlOps.asBoolean(var8.getFilter(), var5, var6)) {
               var8.accept(SqlOps.resolveValue(var8.getSource(), var5, var6), var1, var5, var6);
            }
         }
      }

   }

   /**
    * Same routing as dispatchValue, but listeners receive update instead of accept.
    */
   public void dispatchValueCopy(int var1, Object var2, int var3, String var4) throws SQLException {
      if (var2 instanceof byte[]) {
         this.dispatchBytesCopy(var1, (byte[])var2, var3, var4);
      } else {
         this.dispatchObjectsTo(var1, (Object[])var2, var3, var4);
      }

   }

   public void dispatchBytesCopy(int var1, byte[] var2, int var3, String var4) throws SQLException {
      this.dispatchBytesRangeCopy(var1, var2, 0, var2.length, var3, var4);
   }

   /**
    * Like dispatchBytesRange, with the same filter rule, but calls update on each listener.
    */
   public synchronized void dispatchBytesRangeCopy(int var1, byte[] var2, int var3, int var4, int var5, String var6) throws SQLException {
      if (this.active) {
         this.writeBytes(var1, var2, var3, var4);

         for(int var7 = 0; var7 < this.listeners.size(); ++var7) {
            IndexListener var8 = (IndexListener)this.listeners.get(var7);
            if (var8.getFilter() == null || SqlOps.asBoolean(var8.getFilter(), var5, var6)) {
               var8.update(SqlOps.resolveValue(var8.getSource(), var5, var6), var1, var5, var6);
            }
         }
      }

   }

   /**
    * Like dispatchObjects, again with no filter check, but calls update.
    */
   public synchronized void dispatchObjectsTo(int var1, Object[] var2, int var3, String var4) throws SQLException {
      if (this.active) {
         this.writeObjects(var1, var2);

         for(int var5 = 0; var5 < this.listeners.size(); ++var5) {
            IndexListener var6 = (IndexListener)this.listeners.get(var5);
            var6.update(SqlOps.resolveValue(var6.getSource(), var3, var4), var1, var3, var4);
         }
      }

   }

   /**
    * Takes the byte path when either value is a byte array, so in that case both must be byte
    * arrays; otherwise both must be Object arrays.
    */
   public void dispatchPair(int var1, Object var2, Object var3, int var4, String var5) throws SQLException {
      if (!(var2 instanceof byte[]) && !(var3 instanceof byte[])) {
         this.dispatchObjectPair(var1, (Object[])var2, (Object[])var3, var4, var5);
      } else {
         this.dispatchBytePair(var1, (byte[])var2, (byte[])var3, var4, var5);
      }

   }

   public void dispatchObjectPair(int var1, Object[] var2, Object[] var3, int var4, String var5) throws SQLException {
      this.dispatchObjectPairTo(this.listeners, var1, var2, var3, var4, var5);
   }

   public void dispatchBytePair(int var1, byte[] var2, byte[] var3, int var4, String var5) throws SQLException {
      // Both arrays are dispatched whole, each from offset 0 to its length.
      this.dispatchBytePairTo(this.listeners, var1, var2, 0, var2.length, var3, 0, var3.length, var4, var5);
   }

   public void dispatchBytePairRange(int var1, byte[] var2, int var3, int var4, byte[] var5, int var6, int var7, int var8, String var9) throws SQLException {
      this.dispatchBytePairTo(this.listeners, var1, var2, var3, var4, var5, var6, var7, var8, var9);
   }

   /**
    * Two-phase change of row var2. The first value is written and each listener gets update; then
    * the second value is written and each listener gets accept. Listeners therefore see the row in
    * its first state before its second.
    */
   public synchronized void dispatchObjectPairTo(ObjectList var1, int var2, Object[] var3, Object[] var4, int var5, String var6) throws SQLException {
      if (this.active) {
         this.writeObjects(var2, var3);

         for(int var7 = 0; var7 < var1.size(); ++var7) {
            IndexListener var8 = (IndexListener)this.listeners.get(var7);
            var8.update(SqlOps.resolveValue(var8.getSource(), var5, var6), var2, var5, var6);
         }

         // Overwrites the delegate's row with the second value before the accept pass.
         this.writeObjects(var2, var4);

         for(int var9 = 0; var9 < var1.size(); ++var9) {
            IndexListener var10 = (IndexListener)this.listeners.get(var9);
            var10.accept(SqlOps.resolveValue(var10.getSource(), var5, var6), var2, var5, var6);
         }
      }

   }

   /**
    * Byte form of the two-phase change. Each slice is given as an array with two bounds that go
    * straight to writeBytes. Listener filters are evaluated again in each pass, against the same
    * var9 and var10.
    */
   public synchronized void dispatchBytePairTo(ObjectList var1, int var2, byte[] var3, int var4, int var5, byte[] var6, int var7, int var8, int var9, String var10) throws SQLException {
      if (this.active) {
         this.writeBytes(var2, var3, var4, var5);

         for(int var11 = 0; var11 < var1.size(); ++var11) {
            IndexListener var12 = (IndexListener)this.listeners.get(var11);
            if (var12.getFilter() == null || SqlOps.asBoolean(var12.getFilter(), var9, var10)) {
               var12.update(SqlOps.resolveValue(var12.getSource(), var9, var10), var2, var9, var10);
            }
         }

         this.writeBytes(var2, var6, var7, var8);

         for(int var13 = 0; var13 < var1.size(); ++var13) {
            IndexListener var14 = (IndexListener)this.listeners.get(var13);
            if (var14.getFilter() == null || SqlOps.asBoolean(var14.getFilter(), var9, var10)) {
               var14.accept(SqlOps.resolveValue(var14.getSource(), var9, var10), var2, var9, var10);
            }
         }
      }

   }

   /**
    * Prepares the listener on first use, which scans the whole source, then runs the listener's
    * own search with the configured cache page count.
    */
   public synchronized FlagSet search(IndexListener var1, BinaryOperation var2, Object[] var3, StorageConfig var4, String var5) throws SQLException {
      if (!var1.prepared) {
         this.prepareListener(var1, var4, var5);
      }

      return var1.search(var2, var3, var4.cachePages);
   }

   /**
    * Same lazy preparation as search, then runs the listener with the given argument.
    */
   protected synchronized int execute(IndexListener var1, Object var2, StorageConfig var3, String var4) throws SQLException {
      if (!var1.prepared) {
         this.prepareListener(var1, var3, var4);
      }

      return var1.run(var2, var3.cachePages, var4);
   }

   /**
    * search and execute test prepared without holding the listener's lock, so the test is repeated
    * here under that lock. active is set on every call that returns normally, even when the
    * listener was already prepared. If the scan throws, the exception propagates and active is
    * left unchanged.
    */
   private void prepareListener(IndexListener var1, StorageConfig var2, String var3) throws SQLException {
      synchronized(var1) {
         if (!var1.prepared) {
            // The flag is set before the scan runs, so a second caller blocked on this listener
            // does not repeat the scan. If runStatement throws, the flag is cleared again.
            var1.prepared = true;
            boolean var4 = false;
            try {
               this.runStatement(var1, var2, var2.cachePages, var3);
               var4 = true;
            } finally {
               if (!var4) {
                  var1.prepared = false;
               }
            }
         }
      }

      this.active = true;
   }

   /**
    * Row bytes reach only kinds 0 and 4 (RecordLoader) and kinds 1 and 5 (TableRecord); for every
    * other kind this call changes nothing.
    */
   protected void writeBytes(int var1, byte[] var2, int var3, int var4) throws SQLException {
      synchronized(this.delegate) {
         switch(this.kind) {
         case 0:
         case 4:
            ((RecordLoader)this.delegate).writeBytes(var1, var2, var3, var4);
            break;
         case 1:
         case 5:
            // With offset 0, the array itself goes to setColumn and the length argument is not
            // used; with any other offset, the range is first taken out through
            // ArrayUtil.copyRange.
            if (var3 == 0) {
               ((TableRecord)this.delegate).setColumn(var1, var2);
            } else {
               ((TableRecord)this.delegate).setColumn(var1, ArrayUtil.copyRange(var2, var3, var4));
            }
         // Cases 2 and 3 have no body, so the fall-through from cases 1 and 5 ends here with
         // nothing more done.
         case 2:
         case 3:
         }

      }
   }

   /**
    * Routes a fetched row by its shape; a byte row is written whole, from offset 0 to its length.
    */
   protected void writeValue(int var1, Object var2) throws SQLException {
      if (var2 instanceof byte[]) {
         this.writeBytes(var1, (byte[])var2, 0, ((byte[])var2).length);
      } else {
         this.writeObjects(var1, (Object[])var2);
      }

   }

   /**
    * Object rows reach only kinds 2 and 6 (TableBinding) and kind 3 (ParamCursor); all other kinds
    * ignore them.
    */
   protected void writeObjects(int var1, Object[] var2) throws SQLException {
      synchronized(this.delegate) {
         switch(this.kind) {
         case 2:
         case 6:
            ((TableBinding)this.delegate).bindParams(var1, var2);
            break;
         case 3:
            ((ParamCursor)this.delegate).bindParams(var1, var2);
         }

      }
   }

   // Encodes the key value into the record buffer; composite keys (2003) are packed column by column.
   private static void writeRecord(SortedRowStore var0, Object var1, byte[] var2, int var3, AbstractIndex var4, boolean var5, String var6) throws SQLException {
      // Key type 2003 takes the composite path; every other key type is encoded with a single
      // transformField call.
      int var7 = var4.getKeyType();
      if (var7 == 2003) {
         byte[] var8;
         // runStatement passes true here only for non-composite keys, so on this composite path,
         // as called in this class, var5 is false and the columns are encoded straight into the
         // record buffer.
         if (var5) {
            var8 = new byte[var4.keyLength];
         } else {
            var8 = var2;
         }

         int[] var9 = var4.getKeyTypes();
         Object[] var10 = (Object[])var1;
         int var11 = 0;

         // Each column is written at a running offset, which then grows by that column's length.
         // With column lengths 4 and 8, the second column starts at byte 4 and the key ends at
         // byte 12. keyTypes and keyLengths need at least as many entries as the value array.
         for(int var12 = 0; var12 < var10.length; ++var12) {
            ValueCodec.writeValue(var9[var12], var10[var12], var8, var11, var4.keyLengths[var12], var4.fillByte, var6);
            var11 += var4.keyLengths[var12];
         }

         if (var5) {
            var0.transformField(var5, -2, false, var8, var2, 0, var3, var4.fillByte);
         }
      } else {
         // Scalar keys are encoded from offset 0 to the key width var3, using the index's fill
         // byte.
         var0.transformField(var5, var7, false, var1, var2, 0, var3, var4.fillByte);
      }

   }

   // Feeds every source row to the listener; index listeners get a sorted key store to rebuild their index from.
   private void runStatement(IndexListener var1, StorageConfig var2, int var3, String var4) throws SQLException {
      Object var6;
      int var22;
      // Each counted branch reads rows from startRow up to the current size. When the loop reaches
      // the last known row, it reads the size again with true, so rows added in the meantime are
      // still visited. For example, with startRow 1 and a size of 3, reaching row 3 refreshes the
      // size; a new size of 5 lets rows 4 and 5 be read as well.
      switch(this.kind) {
      case 0:
         AbstractCachedTable var16 = (AbstractCachedTable)this.source;
         // A one-row buffer reused for every block read.
         CursorBuffer var17 = new CursorBuffer(1, var16.getRowCount(), var16.getRecordSize());
         var22 = var16.getSize(false, var2.lockWait);
         // Index listeners get their index rebuilt from a sorted key store; any other listener
         // receives each row's value through accept as the row is read.
         if (var1 instanceof DataStatement) {
            ((DataStatement)var1).setContext(var4);
            AbstractIndex var20 = ((DataStatement)var1).index;
            int[] var23 = Constants.DEFAULT_TYPES;
            // Non-composite keys longer than 64 bytes are stored in a 20-byte field, and the store
            // is told so through the boolean array. Each record is the key field followed by a
            // 4-byte row number. A 100-byte key gives 24-byte records; an 8-byte key gives 12-byte
            // records.
            boolean var28 = var20.keyLength > 64 && var20.getKeyType() != 2003;
            int var31 = var28 ? 20 : var20.keyLength;
            byte[] var32 = new byte[var31 + 4];
            SortedRowStore var33 = new SortedRowStore(var20.getKeyBuffer(), var31 + 4, var31, new boolean[]{var28}, new int[]{0}, new int[]{var31}, 4, var23, null, new InterruptState(""), var2, var4);
            try {

            for(int var35 = this.startRow; var35 <= var22; ++var35) {
               if (var35 + 1 > var22) {
                  var22 = var16.getSize(true, var2.lockWait);
               }

               // A read count of zero or less ends the scan early, even before the refreshed size
               // is reached.
               if (var16.readBlock(null, var35, 1, var17, 0) <= 0) {
                  break;
               }

               // The row is written into the delegate before the listener's source is resolved,
               // the same order every dispatch method uses.
               this.writeBytes(var35, var17.data, 0, var17.lengths[0]);
               Object var27 = SqlOps.resolveValue(var1.getSource(), var3, var4);
               writeRecord(var33, var27, var32, var31, var20, var28, var4);
               // The row number goes right after the key, at offset var31, so each sorted record
               // still carries its row.
               ByteUtil.writeInt(var35, var32, var31, 4);
               var33.appendRow(var32, var3);
            }

            // finishWrite completes the store before its row count is read.
            var33.finishWrite(var3);
            // Only a non-empty store replaces the index, by clearIndex followed by scan; when no
            // rows were read, the existing index is left as it was.
            if (var33.getRowCount() > 0) {
               var20.clearIndex();
               var20.scan(var33);
               ((DataStatement)var1).setContext(var4);
            }

            } finally {
               // The sorted store is closed on every path, including an exception inside the loop.
               var33.close();
            }
            var6 = null;
         } else {
            for(int var19 = this.startRow; var19 <= var22; ++var19) {
               if (var19 + 1 > var22) {
                  var22 = var16.getSize(true, var2.lockWait);
               }

               if (var16.readBlock(null, var19, 1, var17, 0) <= 0) {
                  break;
               }

               this.writeBytes(var19, var17.data, 0, var17.lengths[0]);
               var1.accept(SqlOps.resolveValue(var1.getSource(), var3, var4), var19, var3, var4);
            }
         }
         break;
      case 1:
         KeyedTable var14 = (KeyedTable)this.source;
         KeyedRowBuffer var15 = var14.acquireBuffer(1);
         // The keyed source is walked by successive readRecord steps of one row from the key before
         // the first row; the key found for each row is mapped to a row index through
         // getRecordNumber.
         var15.slots[0] = var14.readRecord(null, var14.getHeader(), 1);
         if (var1 instanceof DataStatement) {
            ((DataStatement)var1).setContext(var4);
            AbstractIndex var7 = ((DataStatement)var1).index;
            int[] var8 = Constants.DEFAULT_TYPES;
            // Same key-field sizing and record layout as in the first branch.
            boolean var9 = var7.keyLength > 64 && var7.getKeyType() != 2003;
            int var10 = var9 ? 20 : var7.keyLength;
            byte[] var11 = new byte[var10 + 4];
            SortedRowStore var30 = new SortedRowStore(var7.getKeyBuffer(), var10 + 4, var10, new boolean[]{var9}, new int[]{0}, new int[]{var10}, 4, var8, null, new InterruptState(""), var2, var4);
            try {

            // The walk ends when fetchRow returns false. Each fetched row's buffer is passed whole
            // to the delegate under its record number, and this branch does not use startRow.
            while(var14.fetchRow(null, var15.slots[0], var15, 1, 0)) {
               int var13 = var14.getRecordNumber(var15.slots[0]);
               ((TableRecord)this.delegate).setColumn(var13, var15);
               Object var12 = SqlOps.resolveValue(var1.getSource(), var3, var4);
               writeRecord(var30, var12, var11, var10, var7, var9, var4);
               ByteUtil.writeInt(var13, var11, var10, 4);
               var30.appendRow(var11, var3);
               // Steps one row on from the key just processed.
               var15.slots[0] = var14.readRecord(null, var15.slots[0], 1);
            }

            var30.finishWrite(var3);
            if (var30.getRowCount() > 0) {
               var7.clearIndex();
               var7.scan(var30);
               ((DataStatement)var1).setContext(var4);
            }

            } finally {
               var30.close();
            }
            var6 = null;
         } else {
            while(var14.fetchRow(null, var15.slots[0], var15, 1, 0)) {
               var22 = var14.getRecordNumber(var15.slots[0]);
               ((TableRecord)this.delegate).setColumn(var22, var15);
               var1.accept(SqlOps.resolveValue(var1.getSource(), var3, var4), var22, var3, var4);
               var15.slots[0] = var14.readRecord(null, var15.slots[0], 1);
            }
         }
         break;
      case 2:
         RecordTable var24 = (RecordTable)this.source;
         // Unlike the first branch, rows here arrive as values that are either byte arrays or
         // object arrays.
         ArrayCursor var25 = new ArrayCursor(1, var24.getRowCount());
         var22 = var24.getSize(false, var2.lockWait);
         if (var1 instanceof DataStatement) {
            ((DataStatement)var1).setContext(var4);
            AbstractIndex var5 = ((DataStatement)var1).index;
            int[] var26 = Constants.DEFAULT_TYPES;
            boolean var29 = var5.keyLength > 64 && var5.getKeyType() != 2003;
            int var18 = var29 ? 20 : var5.keyLength;
            byte[] var34 = new byte[var18 + 4];
            SortedRowStore var36 = new SortedRowStore(var5.getKeyBuffer(), var18 + 4, var18, new boolean[]{var29}, new int[]{0}, new int[]{var18}, 4, var26, null, new InterruptState(""), var2, var4);
            try {

            for(int var37 = this.startRow; var37 <= var22; ++var37) {
               if (var37 + 1 > var22) {
                  var22 = var24.getSize(true, var2.lockWait);
               }

               // Zero or fewer fetched rows ends the scan.
               if (var24.fetchRows(null, var37, 1, var25, 0) <= 0) {
                  break;
               }

               // writeValue picks the delegate write from the shape of the fetched value.
               this.writeValue(var37, var25.values[0]);
               var6 = SqlOps.resolveValue(var1.getSource(), var3, var4);
               writeRecord(var36, var6, var34, var18, var5, var29, var4);
               ByteUtil.writeInt(var37, var34, var18, 4);
               var36.appendRow(var34, var3);
            }

            var36.finishWrite(var3);
            if (var36.getRowCount() > 0) {
               var5.clearIndex();
               var5.scan(var36);
               ((DataStatement)var1).setContext(var4);
            }

            } finally {
               var36.close();
            }
            var6 = null;
         } else {
            for(int var21 = this.startRow; var21 <= var22; ++var21) {
               if (var21 + 1 > var22) {
                  var22 = var24.getSize(true, var2.lockWait);
               }

               if (var24.fetchRows(null, var21, 1, var25, 0) <= 0) {
                  break;
               }

               this.writeValue(var21, var25.values[0]);
               var1.accept(SqlOps.resolveValue(var1.getSource(), var3, var4), var21, var3, var4);
            }
         }
         break;
      case 3:
         ArrayStatement var0 = (ArrayStatement)this.source;
         Column[] var38;
         Column[] var41 = var38 = new Column[var0.getColumnCount()];
         Object[] var42 = new Object[var41.length];

         // Column handles are fetched once, before the scan, and reused for every row.
         for(int var43 = 0; var43 < var41.length; ++var43) {
            var41[var43] = var0.getColumn(var43);
         }

         Column var45 = null;
         // When the listener's source is a bare column, its value is read straight from the
         // statement for each row, and the delegate is not written for that row.
         if (var1.getSource() instanceof Cell && ((Cell)var1.getSource()).getValue() instanceof Column) {
            var45 = (Column)((Cell)var1.getSource()).getValue();
         }

         // The statement is counted and rewound, so the first advance(1) reaches its first row.
         // Row numbers still come from the loop counter, which starts at startRow.
         var22 = var0.getCount(true);
         var0.beforeFirst();
         if (var1 instanceof DataStatement) {
            ((DataStatement)var1).setContext(var4);
            AbstractIndex var46 = ((DataStatement)var1).index;
            int[] var47 = Constants.DEFAULT_TYPES;
            boolean var49 = var46.keyLength > 64 && var46.getKeyType() != 2003;
            int var50 = var49 ? 20 : var46.keyLength;
            byte[] var51 = new byte[var50 + 4];
            SortedRowStore var52 = new SortedRowStore(var46.getKeyBuffer(), var50 + 4, var50, new boolean[]{var49}, new int[]{0}, new int[]{var50}, 4, var47, null, new InterruptState(""), var2, var4);
            try {

            for(int var53 = this.startRow; var53 <= var22; ++var53) {
               if (var53 + 1 > var22) {
                  var22 = var0.getCount(true);
               }

               // advance returning false ends the scan.
               if (!var0.advance(1)) {
                  break;
               }

               if (var45 == null) {
                  // var42 is one array, refilled for every row and passed to writeObjects each
                  // time.
                  for(int var54 = 0; var54 < var42.length; ++var54) {
                     var42[var54] = var0.getColumnValue(var41[var54], var3, var4);
                  }

                  this.writeObjects(var53, var42);
                  var6 = SqlOps.resolveValue(var1.getSource(), var3, var4);
               } else {
                  var6 = var0.getColumnValue(var45, var3, var4);
               }

               // The key comes from either path, the bound delegate row or the direct column read.
               writeRecord(var52, var6, var51, var50, var46, var49, var4);
               ByteUtil.writeInt(var53, var51, var50, 4);
               var52.appendRow(var51, var3);
            }

            var52.finishWrite(var3);
            if (var52.getRowCount() > 0) {
               var46.clearIndex();
               var46.scan(var52);
               ((DataStatement)var1).setContext(var4);
            }

            } finally {
               var52.close();
            }
            var6 = null;
         } else {
            for(int var48 = this.startRow; var48 <= var22; ++var48) {
               if (var48 + 1 > var22) {
                  var22 = var0.getCount(true);
               }

               if (!var0.advance(1)) {
                  break;
               }

               if (var45 == null) {
                  for(int var44 = 0; var44 < var42.length; ++var44) {
                     var42[var44] = var0.getColumnValue(var41[var44], var3, var4);
                  }

                  this.writeObjects(var48, var42);
                  var6 = SqlOps.resolveValue(var1.getSource(), var3, var4);
               } else {
                  var6 = var0.getColumnValue(var45, var3, var4);
               }

               var1.accept(var6, var48, var3, var4);
            }
         }
         break;
      // The three remaining kinds hand the whole listener to the source instead of going through
      // this method's row loop.
      case 4:
         ((TempRowStore)this.source).writeAll(var1);
         break;
      case 5:
         ((RowBufferTable)this.source).saveChanges(var1);
         break;
      case 6:
         TempRecordCursor var39 = (TempRecordCursor)this.source;
         var39.flushRecords(var1);
      }

   }

   /**
    * Registers a temporary index listener for the expression in var3[0] under the name var2, using
    * the StorageConfig in var3[1]. Returns that listener's result code, or 0 when nothing is
    * registered. var0 must be an ArrayStatement or a BaseStatement, and var4 becomes the
    * dispatcher's row argument, so scans start at var4 + 1.
    */
   protected static int bindParameter(Object var0, int var1, String var2, Object[] var3, int var4) throws SQLException {
      byte var5;
      // Opcode 1082 selects flag value 2, and opcodes 1091 to 1093 return 0 at once; any other
      // opcode uses flag value 1. createListener builds an IndexBuilder when bit 2 is set, so 1082
      // yields an IndexBuilder (2 & 2 = 2) and the default yields a DirectListener (1 & 2 = 0).
      switch(var1) {
      case 1082:
         var5 = 2;
         break;
      case 1091:
      case 1092:
      case 1093:
         return 0;
      default:
         var5 = 1;
      }

      Object var6 = var3[0];
      StorageConfig var7 = (StorageConfig)var3[1];
      IndexListener var8 = null;
      String var9;
      int var10;
      Cell var11;
      boolean var12;
      Column var13;
      Object var18;
      // Three expression shapes are handled: a Cell holding a Column, a NativeFunction, or an
      // Object array under opcode 1082. Anything else returns 0 without creating a dispatcher.
      if (var6 instanceof Cell && ((Cell)var6).getValue() instanceof Column) {
         var13 = (Column)((Cell)var6).getValue();
         var12 = false;
         // Only the listed column type codes allow an index; any other code leaves var12 false, so
         // no dispatcher is created and 0 is returned.
         switch(var13.getType()) {
         case -6:
         case -5:
         case -3:
         case -2:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 12:
         case 16:
         case 91:
         case 92:
         case 93:
         case 1112:
         case 1116:
            var12 = true;
            break;
         case -4:
         case -1:
            var12 = true;
            break;
         case 2000:
            // Column type 2000 is indexable only when the statement is a BaseStatement.
            var12 = var0 instanceof BaseStatement;
            break;
         case -7:
            var12 = true;
         }

         if (var12) {
            // Dispatcher creation and the name lookup run under the statement's lock, and every
            // creation path in this method takes that lock, so each statement gets at most one
            // dispatcher from here.
            synchronized(var0) {
               if (var0 instanceof ArrayStatement) {
                  if (((ArrayStatement)var0).dispatcher == null) {
                     ((ArrayStatement)var0).dispatcher = new ParameterDispatcher(var0, var4);
                  }
               } else if (((BaseStatement)var0).cursor == null) {
                  ((BaseStatement)var0).cursor = new ParameterDispatcher(var0, var4);
               }

               // A name already present in the statement's parameter table means a listener exists
               // for it, so no new one is built.
               var10 = var0 instanceof ArrayStatement ? ((ArrayStatement)var0).paramBuffer.indexOf(var2) : ((BaseStatement)var0).objectTable.indexOf(var2);
               if (var10 < 0) {
                  var18 = var13.getName();
                  var11 = new Cell((String)var18);
                  // Sources with fewer rows than maxCachePages get their listener from
                  // createEvent; larger ones get it from createListener, which also takes a name.
                  // The count comes from getCount for AbstractMetaData and from getSize otherwise.
                  int var19 = var0 instanceof AbstractMetaData ? ((AbstractMetaData)var0).getCount(false) : ((BaseStatement)var0).getSize(false, var7.lockWait);
                  if (var19 < var7.maxCachePages) {
                     var8 = createEvent(var5, var11, var7);
                  } else {
                     var8 = createListener(var5, (String)var18, var11, var7);
                  }
               }
            }
         }
      } else if (var6 instanceof NativeFunction) {
         NativeFunction var14 = (NativeFunction)var6;
         synchronized(var0) {
            if (var0 instanceof ArrayStatement) {
               if (((ArrayStatement)var0).dispatcher == null) {
                  ((ArrayStatement)var0).dispatcher = new ParameterDispatcher(var0, var4);
               }
            } else if (((BaseStatement)var0).cursor == null) {
               ((BaseStatement)var0).cursor = new ParameterDispatcher(var0, var4);
            }

            var10 = var0 instanceof ArrayStatement ? ((ArrayStatement)var0).paramBuffer.indexOf(var2) : ((BaseStatement)var0).objectTable.indexOf(var2);
            if (var10 < 0) {
               var9 = var14.toString();
               // The function's string form becomes the listener name, and the value given to the
               // listener comes from TypeConverter.copyValue.
               var18 = TypeConverter.copyValue(var14);
               int var24 = var0 instanceof AbstractMetaData ? ((AbstractMetaData)var0).getCount(false) : ((BaseStatement)var0).getSize(false, var7.lockWait);
               if (var24 < var7.maxCachePages) {
                  var8 = createEvent(var5, var18, var7);
               } else {
                  var8 = createListener(var5, var9, var18, var7);
               }
            }
         }
      } else if (var6 instanceof Object[] && var1 == 1082) {
         synchronized(var0) {
            if (var0 instanceof ArrayStatement) {
               if (((ArrayStatement)var0).dispatcher == null) {
                  ((ArrayStatement)var0).dispatcher = new ParameterDispatcher(var0, var4);
               }
            } else if (((BaseStatement)var0).cursor == null) {
               ((BaseStatement)var0).cursor = new ParameterDispatcher(var0, var4);
            }

            var10 = var0 instanceof ArrayStatement ? ((ArrayStatement)var0).paramBuffer.indexOf(var2) : ((BaseStatement)var0).objectTable.indexOf(var2);
            if (var10 < 0) {
               var9 = "";
               var18 = TypeConverter.copyValue(var6);
               int var25 = var0 instanceof AbstractMetaData ? ((AbstractMetaData)var0).getCount(false) : ((BaseStatement)var0).getSize(false, var7.lockWait);
               if (var25 < var7.maxCachePages) {
                  var8 = createEvent(var5, var18, var7);
               } else {
                  var8 = createListener(var5, var9, var18, var7);
               }
            }
         }
      }

      if (var8 != null) {
         synchronized(var0) {
            // A name registered by another thread since the check above is reused as well.
            if ((var0 instanceof ArrayStatement ? ((ArrayStatement)var0).paramBuffer.indexOf(var2) : ((BaseStatement)var0).objectTable.indexOf(var2)) >= 0) {
               return 0;
            }

            // Before the listener is published, its index columns are resolved against the
            // dispatcher's delegate.
            if (var0 instanceof ArrayStatement) {
               CursorUtil.resolveIndexColumns(((ArrayStatement)var0).dispatcher.delegate, var0, "temporary index", ((ArrayStatement)var0).dispatcher, var8, var8.getSource(), null);
            } else {
               CursorUtil.resolveIndexColumns(((BaseStatement)var0).cursor.delegate, var0, "temporary index", ((BaseStatement)var0).cursor, var8, var8.getSource(), null);
            }

            new ObjectList(5);
            // The listener is added under the dispatcher's lock, the same lock the dispatch
            // methods hold while they iterate the list. The parameter table is then reassigned to
            // the result of ParameterBuffer.withParam for the name and listener.
            if (var0 instanceof ArrayStatement) {
               synchronized(((ArrayStatement)var0).dispatcher) {
                  ((ArrayStatement)var0).dispatcher.listeners.add(var8);
               }
               ((ArrayStatement)var0).paramBuffer = ParameterBuffer.withParam(((ArrayStatement)var0).paramBuffer, var2, var8);
            } else {
               synchronized(((BaseStatement)var0).cursor) {
                  ((BaseStatement)var0).cursor.listeners.add(var8);
               }
               ((BaseStatement)var0).objectTable = ParameterBuffer.withParam(((BaseStatement)var0).objectTable, var2, var8);
            }

            // The listener's result code is returned only on this registration path.
            return var8.getResultCode();
         }
      } else {
         return 0;
      }
   }

   /**
    * Bit 2 of the flags picks IndexBuilder; with that bit clear, a DirectListener is built. Both
    * are returned as DataStatement, so runStatement rebuilds their index from a sorted key store.
    */
   protected static DataStatement createListener(int var0, String var1, Object var2, StorageConfig var3) throws SQLException {
      return (var0 & 2) != 0 ? new IndexBuilder(var0, var1, var2, var3) : new DirectListener(var0, var1, var2, var3);
   }

   /**
    * IndexSpec.isListenerType chooses between an ArrayListener, which receives the flags, and a
    * SortedIndexFilter, which receives only the source.
    */
   protected static IndexListener createEvent(int var0, Object var1, StorageConfig var2) throws SQLException {
      if (IndexSpec.isListenerType(var0)) {
         return new ArrayListener(var0, var1);
      }
      return new SortedIndexFilter(var1);
   }
}

/*
 * Owns a callable statement prepared from a call string on the given connection, along with the
 * statement that asked for it. The prepared statement is closed by close or on finalization.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class PreparedCallHolder {
   StoredProcedureStatement callbackOwner;
   StoredProcedureStatement statement;

   public PreparedCallHolder(BaseConnection owner, StoredProcedureStatement callbackOwner, String call) throws SQLException {
      this.callbackOwner = callbackOwner;
      // The prepared statement must be a StoredProcedureStatement, or the cast throws
      // ClassCastException.
      statement = (StoredProcedureStatement) owner.prepareCall(call, 1004, 1008, 2);
   }

   /**
    * Make sure close
    */
   @Override
   protected void finalize() {
      close();
   }

   protected void close() {
      // The field is nulled in finally even when close throws, so later calls do nothing; the
      // error itself is dropped.
      if (statement != null) {
         try {
            statement.close();
         } catch (SQLException e) {
            return;
         } finally {
            statement = null;
         }
      }
   }
}

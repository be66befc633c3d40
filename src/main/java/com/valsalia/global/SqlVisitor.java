/*
 * A single callback given a string builder and a context string.
 */
package com.valsalia.global;

import java.sql.SQLException;

public interface SqlVisitor {
   void visit(CharStringBuilder builder, String context) throws SQLException;
}

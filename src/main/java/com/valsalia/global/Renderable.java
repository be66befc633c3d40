package com.valsalia.global;

import java.sql.SQLException;

/**
 * A value that writes its own text form (an XML node, say) into a builder.
 */
public interface Renderable {
   void render(SqlVisitor visitor, CharStringBuilder builder, String encoding) throws SQLException;
}

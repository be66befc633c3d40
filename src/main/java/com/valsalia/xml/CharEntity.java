/*
 * Renders a text node as an entity reference by writing "&", the stored text and ";" to the
 * builder, then hands the extra value to XmlUtils.emitIfPresent.
 */
package com.valsalia.xml;

import java.sql.SQLException;
import com.valsalia.global.Renderable;
import com.valsalia.global.SqlVisitor;
import com.valsalia.global.CharStringBuilder;

public class CharEntity extends TextNode implements Renderable {
   public CharEntity(String text) {
      super(text);
   }

   @Override
   public void render(SqlVisitor visitor, CharStringBuilder builder, String value) throws SQLException {
      // A null text writes nothing, and the value is not emitted either.
      if (this.text != null) {
         builder.appendString("&");
         builder.appendString(this.text);
         builder.appendString(";");
         XmlUtils.emitIfPresent(visitor, builder, value);
      }
   }
}

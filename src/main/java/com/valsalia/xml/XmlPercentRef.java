/*
 * Writes its text into a character stream as a reference wrapped in percent and semicolon.
 */
package com.valsalia.xml;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.Renderable;
import com.valsalia.global.SqlVisitor;

import java.sql.SQLException;

public class XmlPercentRef extends TextNode implements Renderable {

	public XmlPercentRef(String name) {
		super(name);
	}

	@Override
	public void render(SqlVisitor v, CharStringBuilder stream, String p)
			throws SQLException {
		// A null text emits nothing, not even the emitIfPresent call; text "abc" yields "%abc;"
		// followed by whatever emitIfPresent adds.
		if (text != null) {
			stream.appendString("%");
			stream.appendString(text);
			stream.appendString(";");
			XmlUtils.emitIfPresent(v, stream, p);
		}
	}

}

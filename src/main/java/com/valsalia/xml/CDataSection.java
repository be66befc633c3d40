package com.valsalia.xml;

import java.sql.SQLException;

import com.valsalia.global.CharStringBuilder;
import com.valsalia.global.Renderable;
import com.valsalia.global.SqlVisitor;

/**
 * a text node written as a CDATA section   
 */
public class CDataSection extends TextNode implements Renderable
{
    public CDataSection(String s)
    {
        super(s);
    }
    
	/**
	 * write text wrapped in a CDATA section.
     * 写出 CDATA 段
	 */
	public void render(SqlVisitor sqlVisitor,CharStringBuilder cb,String encoding)
		throws SQLException
	{
		// The text is written unescaped, except that a "]]>" inside it is split across two sections.
		cb.appendString("<![CDATA[");
		// Null text gives an empty CDATA section.
		if (text != null)
		{
			cb.appendString(text.replace("]]>", "]]]]><![CDATA[>"));
		}
		cb.appendString("]]>");
        XmlUtils.emitIfPresent(sqlVisitor,cb, encoding);
	}
}

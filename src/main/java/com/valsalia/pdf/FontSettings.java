/*
 * Stores one font name in ColumnBinder's schema-keyed storage. The one-field schema is built once
 * in a static block and shared by all instances. Each instance starts with Courier, and getName
 * also falls back to Courier.
 */
package com.valsalia.pdf;

import com.valsalia.json.page.ColumnBinder;
import com.valsalia.json.page.FieldInfo;

public class FontSettings
        extends ColumnBinder
{
    private static FieldInfo[] schema;

    static
    {
        FieldInfo[] properties = new FieldInfo[1];
        properties[0] = new FieldInfo("name", 12);
        schema = properties;
    }

    public FontSettings()
    {
        super(schema);

        setName("Courier");
    }

    public String getName()
    {
        return getString("name", "Courier");
    }

    public void setName(String name)
    {
        put("name", name);
    }
}

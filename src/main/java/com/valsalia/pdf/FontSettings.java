package com.valsalia.pdf;

import com.valsalia.json.schema.JsonProperty;
import com.valsalia.json.schema.JsonSchema;

public class FontSettings
        extends JsonSchema
{
    private static JsonProperty[] schema;

    static
    {
        JsonProperty[] properties = new JsonProperty[1];
        // Single schema property "name".
        properties[0] = new JsonProperty("name", 12);
        schema = properties;
    }

    public FontSettings()
    {
        super(schema);

        // New settings always start with the Courier font name.
        setName("Courier");
    }

    public String getName()
    {
        return getOrDefault("name", "Courier");
    }

    public void setName(String name)
    {
        set("name", (Object) name);
    }
}

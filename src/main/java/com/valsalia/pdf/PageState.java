/*
 * Groups the page, font and text settings objects with render, cache and thread options, a
 * property map, and the font source and resource pool used when loading fonts. clone copies the
 * three settings objects, so edits to them in a copy stay separate. The property map, font source
 * and resource pool remain shared between copies. loadProperties fills the map from a JsonObject.
 */
package com.valsalia.pdf;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.CloneInterface;
import com.valsalia.json.JsonMap;
import com.valsalia.json.JsonObject;

/**
 * Per-page settings: page, font and text format defaults, render flags and free-form properties.
 */
public class PageState
        implements CloneInterface
{
    public FontSizeAttributes pageSettings;
    public FontSettings fontSettings;
    public FontSizeSettings textSettings;
    public boolean dirty;
    public boolean renderEnabled = true;
    public boolean cacheEnabled = true;
    public JsonMap properties = new JsonMap(new com.valsalia.global.CacheMap(16, true));
    public FontSource fontSource;
    public int maxThreads = 10;
    private StorageConfig resourcePool;

    public PageState(StorageConfig resourcePool)
    {
        this.resourcePool = resourcePool;

        this.pageSettings = new FontSizeAttributes();
        this.fontSettings = new FontSettings();
        this.textSettings = new FontSizeSettings();
    }

    public StorageConfig getResourcePool()
    {
        return this.resourcePool;
    }

    @Override
    public Object clone()
    {
        // If cloning throws CloneNotSupportedException, the trace is printed and null is returned.
        PageState copy = null;
        try
        {
            copy = (PageState) super.clone();
            copy.pageSettings = ((FontSizeAttributes) this.pageSettings.clone());
            copy.fontSettings = ((FontSettings) this.fontSettings.clone());
            copy.textSettings = ((FontSizeSettings) this.textSettings.clone());
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return copy;
    }

    public void loadProperties(Object source)
    {
        // A source that is not a JsonObject is ignored. Each key's value is read with
        // getValue(key, true) and put into properties.
        if ((source instanceof JsonObject))
        {
            JsonObject json = (JsonObject) source;
            Object[] keys = json.getKeys();
            for (int i = 0; i < keys.length; i++)
            {
                String key = (String) keys[i];
                this.properties.put(key, json.getValue(key, true));
            }
        }
    }
}

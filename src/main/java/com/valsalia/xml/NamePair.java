package com.valsalia.xml;

public class NamePair 
{
    protected String prefix, localName;


    /**
     * 
     * @param prefix may be null, stored as empty string
     * @param name local name
     */
    public NamePair(
        String prefix,
        String name)
    {
        if (prefix == null)
        {
            // A null prefix is stored as "" so prefix is never null.
            prefix = "";
        }
        this.prefix = prefix;
        localName = name;
    }
}

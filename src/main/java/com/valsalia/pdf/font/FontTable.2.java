package com.valsalia.pdf.font;

import com.valsalia.global.GlobalStrings;

public class FontTable
{
    protected static final String[] entries = GlobalStrings.toArray("");
}

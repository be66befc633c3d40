package com.valsalia.msg;

public class ProtocolTypes
{
    public ProtocolTypes()
    {
    }

    public static final int KEYWORD_NEW=0x101;

    /**
     * Every TYPE_ constant carries this bit, and hasTypeFlag detects it. The KEYWORD_ constants do
     * not carry it.
     */
    private final static int FLAG_TYPE_BIT=0x1000000;

    public final static int TYPE_BYTE=FLAG_TYPE_BIT|0x01;

    public final static int TYPE_SHORT=FLAG_TYPE_BIT|0x02;

    public final static int TYPE_FLOAT=FLAG_TYPE_BIT|0x03;

    public final static int TYPE_DOUBLE=FLAG_TYPE_BIT|0x11;

    public final static int TYPE_INT=FLAG_TYPE_BIT|0x12;

    public final static int TYPE_CHAR=FLAG_TYPE_BIT|0x13;

    public final static int KEYWORD_GOTO=0x3001;
    public final static int KEYWORD_TRY=0x401;
    public final static int KEYWORD_DO=0x402;
    public final static int KEYWORD_CASE=0x403;
    public final static int KEYWORD_IF=0x404;

    public static boolean hasTypeFlag(int code)
    {
        return (code&FLAG_TYPE_BIT)!=0;
    }

}

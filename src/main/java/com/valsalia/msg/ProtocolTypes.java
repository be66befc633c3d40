/*
 * Integer codes naming protocol requests. The admin codes share one high flag bit, so isAdminCall
 * can tell them apart from plain codes such as PING or CONNECT.
 */
package com.valsalia.msg;

public class ProtocolTypes
{
    public ProtocolTypes()
    {
    }

    public static final int PING=0x101;

    /**
     * Every admin call code carries this bit, and isAdminCall detects it. The other codes do
     * not carry it.
     */
    private final static int ADMIN_CALL_FLAG=0x1000000;

    public final static int ADMIN_LOGIN=ADMIN_CALL_FLAG|0x01;

    public final static int SYNC_SERVICES=ADMIN_CALL_FLAG|0x02;

    public final static int SYNC_TRANSACTIONS=ADMIN_CALL_FLAG|0x03;

    public final static int LOG_OPEN=ADMIN_CALL_FLAG|0x11;

    public final static int LOG_WRITE=ADMIN_CALL_FLAG|0x12;

    public final static int LOG_CLOSE=ADMIN_CALL_FLAG|0x13;

    public final static int CONNECT=0x3001;
    public final static int GET_WARNINGS=0x401;
    public final static int CLEAR_WARNINGS=0x402;
    public final static int CLOSE=0x403;
    public final static int IS_CLOSED=0x404;

    /**
     * Tests only the flag bit. ADMIN_LOGIN is 0x1000001, which gives true, while PING is 0x101,
     * whose and with 0x1000000 is 0, giving false.
     */
    public static boolean isAdminCall(int code)
    {
        return (code&ADMIN_CALL_FLAG)!=0;
    }

}

/*
 * Frames a request into a ByteSerialBuffer and decodes a reply from one. Both directions carry a
 * request id and a code array; an optional payload travels alongside the codes in a two-element
 * array.
 */
package com.valsalia.msg;

import com.valsalia.global.ByteSerialBuffer;

import java.sql.SQLException;

public class ServerMessage
{
    public ServerMessage(int requestId, int[] codes, Object payload)
    {
        this.requestId = requestId;
        this.codes = codes;
        this.payload = payload;
    }

    public int requestId;
    public int[] codes;
    public Object payload;

    public static void writeRequest(ByteSerialBuffer request,
                             int requestId, int[] codes, Object payload) throws SQLException
    {
        request.reset();
        // The size is set to 4 first, leaving the first four bytes for the total length that
        // putInt stores at offset 0 once the body is written.
        request.setSize(4);
        request.writeRawByte((byte) 1);
        request.writeRawByte((byte) 0);
        request.writeRawInt(requestId);
        if (payload == null)
            request.writeObject(codes);
        else
            request.writeObject(new Object[]
                                {codes, payload});
        request.putInt(0, request.getSize());
    }

    public static ServerMessage readReply(
        ByteSerialBuffer reply) throws SQLException
    {
        int requestId = reply.readInt(0);
        int[] codeHolder = new int[3];
        codeHolder[0] = 4;
        Object result = ByteSerialBuffer.
            readValue(reply.getBuffer(), codeHolder);
        int[] codes;
        Object replyObject = null;
        // A reply without a payload decodes as a bare int[], matching how writeRequest sends codes
        // alone; otherwise element 0 holds the codes and element 1 the payload.
        if (result instanceof int[])
            codes = (int[]) result;
        else
        {
            codes = (int[]) ( (Object[]) result)[0];
            replyObject = ( (Object[]) result)[1];
        }
        return new ServerMessage(requestId, codes, replyObject);
    }

}

/*
 * Caches one PrintWriter per log target through ObjectCache. loadObject opens the writer,
 * applyTransaction writes a message line to it, and releaseObject flushes and closes it.
 */
package com.valsalia.msg.admin;

import com.valsalia.msg.ConnectionInfo;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ObjectCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

/**
 * Appends each message to the file named by the connection info's getLogFile() value. Every write
 * is flushed at once.
 */
public class FileLogger extends ObjectCache
{
    public FileLogger(AbstractServer owner)
    {
        super(owner,true);
    }

    protected void releaseObject(Object target) throws SQLException
    {
        if(target!=null)
        {
            PrintWriter writer=(PrintWriter)target;
            writer.flush();
            writer.close();
        }
    }

    protected void applyTransaction(Object target,String message) throws SQLException
    {
        if(target!=null)
        {
            PrintWriter writer=(PrintWriter)target;
            writer.println(message);
            writer.flush();
        }
    }

    protected Object loadObject(ConnectionInfo connectionInfo) throws SQLException
    {
        // A null connection info gives a null writer, which applyTransaction and releaseObject
        // both skip.
        if(connectionInfo==null)
            return(null);
        try
        {
            File file=new File(connectionInfo.getLogFile());
            if(!file.exists())
                file.createNewFile();
            // The file is opened for appending through a 10000-character buffer, so existing log
            // lines are kept.
            PrintWriter writer=new PrintWriter(new BufferedWriter(new FileWriter(file,true),10000));
            return(writer);
        }
        catch (IOException e)
        {
            // I/O failures surface as an SQLException carrying the IOException's text.
            throw new SQLException(e.toString());
        }
    }
}

/*
 * Base admin window tied to an AbstractServer. On construction it registers itself as a
 * transaction watcher, a handler and a config-change handle, and when the window is closed it
 * undoes those registrations. Once no handler windows remain, closing the last one shuts the
 * server down.
 */
package com.valsalia.msg.admin;

import com.valsalia.msg.ConnectionInfo;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ServerConfigChangeHandle;
import com.valsalia.swing.util.LookAndFeelColors;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;

public abstract class AdminFrame extends JFrame implements TransactionCodes,ServerConfigChangeHandle
{
    static
    {
        // Runs once when the class is loaded, before any frame is built.
        LookAndFeelColors.installColors();
    }

    private AbstractServer server;

    public AbstractServer getServerManager()
    {
        return(server);
    }

    public void onServiceConfigChanged(int code,ConnectionInfo connectioninfo)
    {
    }

    public AdminFrame(AbstractServer server)
    {
        super();
        this.server = server;
        // Disposing the window, rather than only hiding it, is what fires windowClosed, which
        // drives handleWindowClosed; closeWindow relies on the same path.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                handleWindowClosed(e);
            }
        });
        server.addTransactionWatcherListner(this);
        if (server.getHandlers() != null)
            server.getHandlers().addElement(this);
        if (server.getConfigListener() != null)
            server.getConfigListener().addServerConfigChangeHandle(this);
    }

    public AdminFrame findWindow(ConnectionInfo connectionInfo)
    {
        Vector v = server.getHandlers();
        for (int i = 0; i < v.size(); i++)
        {
            // Windows are matched by a title of the form name, colon, space, database path, so a
            // frame must set its title that way to be found. Every handler is cast to AdminFrame.
            if (((AdminFrame) v.elementAt(i)).getTitle().equals(
                connectionInfo.getName() + ": " +
                connectionInfo.getDatabasePath()))
                return ((AdminFrame) v.elementAt(i));
        }
        return (null);
    }

    public static void printException(Exception e)
    {
        e.printStackTrace();
    }

    protected void onClose(WindowEvent e)
    {
    }

    protected void unregister(WindowEvent e)
    {
        server.removeTransactionWatcherListner(this);
        if (server.getHandlers() != null)
            server.getHandlers().removeElement(this);
        if (server.getConfigListener() != null)
            server.getConfigListener().removeServerConfigChangeHandle(this);
    }

    public void closeWindow()
    {
        dispose();
    }

    protected void handleWindowClosed(WindowEvent e)
    {
        // Unregistering first removes this frame from the handlers vector, so the size check below
        // counts only the other windows.
        unregister(e);
        onClose(e);
        setVisible(false);
        // shut the server down once its last window is gone
        if (server.getHandlers() == null || server.getHandlers().size() == 0)
        {
            server.shutdown();
            server = null;
            System.gc();
        }
    }

}

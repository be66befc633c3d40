/*
 * Tracks one server-side connection: its config, a lifecycle state and a registry of the
 * Transactions opened on it. doTransaction is the central path: it updates the registry or the
 * access time according to the event code, then forwards the code to the listener. closeAll
 * reports its final event through it, while activate calls the listener directly. All reading and
 * changing of the registry synchronizes on the transactions vector, and callers receive copies or
 * single elements rather than the vector itself.
 */
package com.valsalia.msg;

import com.valsalia.global.Clock;
import com.valsalia.global.ConnectionConfig;

import java.util.Date;
import java.util.Vector;

public class ServerConnection extends NamedLogTarget implements TransactionCodes, GetServerInterface
{
    private int connectionId;
    protected TransactionCodes listener;
    private java.sql.SQLException lastException;
    private Vector transactions = new Vector();
    protected ConnectionConfig config;
    private int timeout = -1;
    private long lastAccess;
    protected int state = STATE_INITIAL;
    public final static int STATE_INITIAL = 0;
    public final static int STATE_RUNNING = 1;
    public final static int STATE_SLEEPING = 2;
    public final static int STATE_CLOSED = 3;

    public int getId()
    {
        return connectionId;
    }

    public void setConnectionId(int connectionId)
    {
        this.connectionId = connectionId;
    }

    public TransactionCodes getListener()
    {
        return listener;
    }

    public ServerConnection getServer()
    {
        return this;
    }

    public java.sql.SQLException getLastException()
    {
        return lastException;
    }

    public void setLastException(java.sql.SQLException lastException)
    {
        this.lastException = lastException;
    }

    public ConnectionConfig getConfig()
    {
        return config;
    }

    public ServerConnection(int connectionId, int timeout, int state,
        ConnectionConfig config, TransactionCodes listener,
        String name, boolean autoStart,
        boolean logging, String logFile)
    {
        super(name, autoStart, logging, logFile);
        this.connectionId = connectionId;
        setTimeout(timeout);
        this.state = state;
        this.config = config;
        this.listener = listener;
        // For a usable config the state passed in is overridden and autoStart is cleared, so
        // isAutoStart() then reports false.
        if(isUsable())
        {
            this.state = STATE_RUNNING;
            if(autoStart)
                setAutoStart(false);
        }
    }


    public void doTransaction(int code, GetServerInterface gsi) throws java.sql.SQLException
    {
        // With no listener the call does nothing at all, so neither the registry nor the access
        // time changes.
        if(listener == null)
            return;
        switch(code)
        {
            case 100:
                // record the access time
                setLastAccess(Clock.now());
                break;
            case 101:
                // Code 101 empties the registry; closeAll sends it after closing every
                // transaction.
                transactions.removeAllElements();
                break;
            case 200:
                // register the transaction, without duplicating completed ones
                if(!((Transaction)gsi).isCompleted() || transactions.indexOf(gsi)<0)
                    transactions.addElement(gsi);
                break;
            case 201:
                // Only a transaction not yet completed is removed; a completed one stays
                // registered.
                if(!((Transaction)gsi).isCompleted())
                    transactions.removeElement(gsi);
                break;
        }
        listener.doTransaction(code,gsi);
    }

    public String getDatabasePath()
    {
        return(config.path);
    }

    public String getUrl()
    {
        return config.url;
    }

    protected int getMode()
    {
        return config.serverType;
    }

    public String toString()
    {
        return getUrl();
    }

    public boolean isUsable()
    {
        // Usable here means the config names no host and its dbType is neither of the two excluded
        // values. For such a connection activate and closeAll return at once, and the constructor
        // marks it running.
        return(config.host==null &&
            config.dbType!=21 &&
            config.dbType!=2);
    }

    public boolean isActive() throws java.sql.SQLException
    {
        return(state==STATE_RUNNING || state==STATE_SLEEPING);
    }

    public void activate() throws java.sql.SQLException
    {
        if(isUsable())
            return;
        // The listener gets code 100 directly, so this does not pass through this object's
        // doTransaction, whose code 100 case records the access time.
        state=STATE_RUNNING;
        if(listener!=null)
            listener.doTransaction(100,this);
    }

    protected void closeIdle() throws java.sql.SQLException
    {
        // Idle closing applies only when the config's serverType is 1; otherwise the method
        // returns with nothing closed.
        if(config.serverType!=1)
            return;
        java.sql.SQLException ex=null;
        synchronized(transactions)
        {
            // Walking from the last index down keeps the loop correct if closing a transaction
            // removes it from this vector. A transaction is closed when the time since its last
            // activity exceeds its own idleTimeout.
            for(int i=transactions.size()-1;i>=0;i--)
            try
            {
                Transaction ti = (Transaction)transactions.elementAt(i);
                if(Clock.currentTime(2)-
                ti.getLastActive()>ti.connectionInfo.idleTimeout)
                    ti.close();
            }
            catch(java.sql.SQLException e)
            {
                // Each failure is kept and the loop goes on. Later failures are chained onto the
                // first with setNextException, and the first is thrown after the lock is released.
                if(ex==null)
                    ex=e;
                else
                    ex.setNextException(e);
            }
        }
        if(ex!=null)
            throw ex;
    }

    public void closeAll() throws java.sql.SQLException
    {
        if(isUsable())
            return;
        // The state becomes CLOSED before any transaction is closed, so isActive already reports
        // false while they close.
        state=STATE_CLOSED;
        java.sql.SQLException ex=null;
        synchronized(transactions)
        {
            try
            {
                for(int i=transactions.size()-1;i>=0;i--)
                try
                {
                    Transaction ti = (Transaction)transactions.elementAt(i);
                    ti.close();
                }
                catch(java.sql.SQLException e)
                {
                    if(ex==null)
                        ex=e;
                    else
                        ex.setNextException(e);
                }
            }
            finally
            {
                transactions.removeAllElements();
            }
        }
        // If any close failed, the chained exception is thrown here and the listener never hears
        // code 101.
        if(ex!=null)
            throw ex;
        if(listener!=null)
            doTransaction(101,this);
    }

    public void setLastAccess(long lastTime)
    {
        this.lastAccess=lastTime;
    }
    public Date getLastAccess()
    {
        // A fresh Date is built on each call; before setLastAccess is first called it holds 0, the
        // epoch.
        return(new Date(lastAccess));
    }
    public int getTimeout()
    {
        return timeout;
    }
    public void setTimeout(int timeout)
    {
        this.timeout=timeout;
    }
    public int getState()
    {
        return state;
    }

    public String getStateName()
    throws java.sql.SQLException
    {
        String s="UNKNOWN";
        if(!isActive())
            s="STOPPED";
        else switch(state)
        {
            case STATE_RUNNING:
                s="RUNNING";
                break;
            case STATE_SLEEPING:
                s="SLEEPING";
                break;
        }
        return s;
    }

    public void setState(int state)
    {
        this.state=state;
    }
    public Vector getTransactions()
    {
        Vector v=new Vector();
        fillTransactions(v);
        return v;
    }
    /**
     * Appends a snapshot taken under the registry lock to the caller's vector, without clearing
     * what it already holds.
     */
    public void fillTransactions(Vector v)
    {
        synchronized(transactions)
        {
            for(int i=0;i<transactions.size();i++)
                v.addElement(transactions.elementAt(i));
        }
    }

    public synchronized int[] getTransactionIds()
    {
        int[] ids=null;
        synchronized(transactions)
        {
            ids = new int[transactions.size()];
            for(int i = 0;i<ids.length;i++)
                ids[i] = ((Transaction)transactions.get(i)).getId();
        }
        return ids;
    }

    public Transaction findTransaction(int tranid)
    {
        synchronized(transactions)
        {
            // Searching from the end returns the most recently added transaction when the same id
            // is registered twice.
            for(int i=transactions.size()-1;i>=0;i--)
            {
                Transaction ti = (Transaction)transactions.elementAt(i);
                if(ti.getId()==tranid)
                    return ti;
            }
            return null;
        }
    }

    public Vector getAllTransactions()
    {
        Vector v=new Vector();
        fillAllTransactions(v);
        return v;
    }

    public void fillAllTransactions(Vector v)
    {
        synchronized(transactions)
        {
            for(int i=0;i<transactions.size();i++)
                ((Transaction)transactions.elementAt(i)).collectListeners(v);
        }
    }

}

/*
 * Base for a tracked connection with an id, a status, a start time and a last-active time, a list
 * of children, and an owner that receives the actions passed to doTransaction. doTransaction
 * applies the time and child-list codes locally and then forwards them to the owner, and findChild
 * prunes finished children while it searches. Identity rests on the id alone. The URL, the port
 * and the idle text from getState are derived from the ConnectionConfig.
 */
package com.valsalia.msg;

import com.valsalia.global.Clock;
import com.valsalia.global.ConnectionConfig;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public abstract class Transaction implements TransactionCodes, GetServerInterface {
    private int id;
    protected TransactionCodes owner;
    /**
     * Locked on its own monitor in findChild and copyChildrenTo. Entries arrive through ADD_CHILD,
     * and findChild casts each one to ChildTransaction.
     */
    protected Vector children = new Vector();
    protected ConnectionConfig connectionInfo;
    private long startTime;
    private int status = -1;
    private long lastActive;
    private String description;
    private boolean completed;

    // Counter for transaction ids; it wraps around to 0 before it would overflow.
    private static final transient Object idLock = new Object();
    /**
     * Seeded from the clock with the sign bit masked off, and wrapped by nextId so the ids stay
     * between 1 and Integer.MAX_VALUE.
     */
    private static transient int idCounter = ((int) Clock.currentTimeMillis()) & 0x7fffffff;

    private static int nextId() {
        synchronized (idLock) {
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            return ++idCounter;
        }
    }

    // The current thread's id truncated to 32 bits.
    public static int currentThreadId() {
        return (int) Thread.currentThread().getId();
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public ServerConnection getServer() {
        // Null when there is no owner or when the owner is some other TransactionCodes.
        return this.owner instanceof ServerConnection ? (ServerConnection) this.owner : null;
    }

    public void setServer(ServerConnection server) {
        owner = server;
    }

    /**
     * Walks from the end so that removing a finished entry does not shift the entries still to be
     * visited. A finished child is removed even if its id matches, so it is never returned.
     * Returns null when no unfinished child has the id.
     */
    public ChildTransaction findChild(int id) {
        synchronized (children) {
            for (int i = children.size() - 1; i >= 0; i--) {
                ChildTransaction child = (ChildTransaction) children.elementAt(i);

                if (child.isFinished())
                    children.removeElementAt(i);
                else if (child.getId() == id)
                    return child;
            }
            return null;
        }
    }

    @Override
    public void doTransaction(int code, GetServerInterface param) throws SQLException {
        // Without an owner the code is ignored completely, including the changes to the child
        // list.
        if (owner == null)
            return;

        // The local change happens before forwarding, so ADD_CHILD appends param and then the same
        // code reaches the owner. Any other code is only forwarded.
        switch (code) {
            case UPDATE_TIME:
                setStartTime(Clock.currentTimeMillis());
                break;
            case CLEAR_CHILDREN:
                children.removeAllElements();
                break;
            case ADD_CHILD:
                children.addElement(param);
                break;
            case REMOVE_CHILD:
                children.removeElement(param);
                break;
            default:
                break;
        }
        owner.doTransaction(code, param);
    }

    public Calendar getCalendar() {
        return connectionInfo.calendar;
    }
    
    protected Transaction(ConnectionConfig connectionInfo, TransactionCodes owner) {
        // Takes a new id and stores the creating thread's id as the initial status.
        this(nextId(), currentThreadId(), connectionInfo, owner);
    }

    protected Transaction(int id, int threadId, ConnectionConfig ch, TransactionCodes owner) {
        this.id = id;
        setStatus(threadId);
        connectionInfo = ch;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return getUrl();
    }

    /**
     * Without a host this is just the database name. With host h, no port and database d it is
     * //h:8029/d.
     */
    public String getUrl() {
        String host = getHost();
        if (host == null || host.length() == 0)
            return getDatabaseName();
        else
            return "//" + host + ":" + getPort() + "/" + getDatabaseName();
    }

    public String getUser() {
        return connectionInfo.user;
    }

    public String getDatabaseName() {
        return connectionInfo.database;
    }

    public String getHost() {
        return (connectionInfo.host == null ? "" : connectionInfo.host);
    }

    public String getDriverInfo() {
        return "";
    }

    public String getPort() {
        String port = null;
        // Null when there is no host. With a host but no port, the default is 8029.
        if (connectionInfo.host != null)
            port = (connectionInfo.port == null ? "8029" : connectionInfo.port);
        return port;
    }

    public abstract boolean isClosed() throws SQLException;

    public abstract void close() throws SQLException;

    /**
     * Also resets lastActive, so a new start counts as activity.
     */
    public void setStartTime(long time) {
        startTime = time;
        lastActive = startTime;
    }

    public Date getStartTime() {
        return new Date(startTime);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int newStatus) {
        status = newStatus;
    }

    public void touch() {
        // Uses the same Clock.currentTime(2) that getState measures idle time against.
        lastActive = Clock.currentTime(2);
    }

    protected long getLastActive() {
        return lastActive;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    /**
     * A copy taken under the children lock, so callers can iterate over it without holding the
     * lock.
     */
    public Vector getChildren() {
        Vector copied = new Vector();
        copyChildrenTo(copied);
        return copied;
    }

    public void copyChildrenTo(Vector vector) {
        synchronized (children) {
            for (int i = 0; i < children.size(); i++)
                vector.addElement(children.elementAt(i));
        }
    }

    public Vector getListeners() {
        Vector listeners = new Vector();
        collectListeners(listeners);
        return listeners;
    }

    public abstract void collectListeners(Vector listeners);

    /**
     * A local connection reports running whenever it is open. For a remote one, the time since
     * lastActive is divided by 1000: up to 2 is running, 45 gives idle 45 seconds, and 300 gives
     * idle 5 minutes.
     */
    public String getState() throws SQLException {
        String state = "unknown";
        if (isClosed())
            state = "closed";
        else if (connectionInfo.remote) {
            long secondsIdle = (Clock.currentTime(2) - lastActive) / 1000;
            if (secondsIdle <= 2)
                state = "running";
            else if (secondsIdle < 120)
                state = "idle " + secondsIdle + " seconds";
            else
                state = "idle " + secondsIdle / 60 + " minutes";
        } else
            state = "running";

        return state;
    }

    protected boolean isCompleted() {
        return completed;
    }

    protected void setCompleted(boolean complete) {
        completed = complete;
    }

    /**
     * A Number is compared by its intValue, so a Long 7 equals a Transaction with id 7. hashCode
     * returns the id, to match.
     */
    @Override
    public final boolean equals(Object other) {
        boolean same = false;

        if (other instanceof Transaction)
            same = (id == ((Transaction) other).id);
        else if (other instanceof Number)
            same = (id == ((Number) other).intValue());

        return same;
    }

    @Override
    public int hashCode() {
        return id;
    }

    // Reports activity to the owner.
    public void updateTime() throws SQLException {
        // Goes through doTransaction, so the start time is reset locally and the owner is told.
        if (owner != null)
            doTransaction(UPDATE_TIME, this);
    }
}

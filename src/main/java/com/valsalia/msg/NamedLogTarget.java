/*
 * Base for named services that may start automatically and log to a file. A target's identity is
 * its name: equals matches another target or a plain String by exact name. compareTo orders by
 * name ignoring case and returns 1 for any other type.
 */
package com.valsalia.msg;

public abstract class NamedLogTarget implements ConnectionInfo,Comparable
{
    private String name=null;
    private boolean autoStart=false;
    private boolean logging=false;
    private String logFile=null;

    public NamedLogTarget(String name,boolean autoStart,boolean logging,String logFile)
    {
        this.name=name;
        this.autoStart=autoStart;
        // The log file is kept only when logging is on. With logging false both fields keep their
        // defaults, so ("a", false, false, "x.log") gives a null getLogFile().
        if(logging)
            {
            this.logging=logging;
            this.logFile=logFile;
            }
    }

    public final String getName()
    {
        return name;
    }
    public final void setName(String name)
    {
        this.name=name;
    }
    public final boolean isAutoStart()
    {
        return autoStart;
    }
    public final void setAutoStart(boolean autoStart)
    {
        this.autoStart=autoStart;
    }
    public final String getLogFile()
    {
        return logFile;
    }
    public final void setLogFile(String logFile)
    {
        this.logFile=logFile;
    }
    public final boolean isLogging()
    {
        return logging;
    }
    public final void setLogging(boolean logging)
    {
        this.logging=logging;
    }
    /**
     * Being final, subclasses cannot change this name-based identity.
     */
    public final boolean equals(Object o)
    {
        if(o instanceof NamedLogTarget)
            return name.equals(((NamedLogTarget)o).name);
        else if(o instanceof String)
            return name.equals((String)o);
        return false;
    }
    public int compareTo(Object o)
    {
        if(o instanceof NamedLogTarget)
            return name.compareToIgnoreCase(((NamedLogTarget)o).name);
        else if(o instanceof String)
            return name.compareToIgnoreCase((String)o);
        else
            return 1;
    }
}

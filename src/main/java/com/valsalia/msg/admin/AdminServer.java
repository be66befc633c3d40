/*
 * Abstract AbstractServer whose services are AdminConnections. newService builds each one with
 * this server as its listener, so the connection's transaction events flow back to the server.
 * setAgent stores the agent in the inherited field.
 */
package com.valsalia.msg.admin;

import com.valsalia.global.ConnectionConfig;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.remote.Agent;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ServerAccessor;

public abstract class AdminServer extends AbstractServer
{
    public void setAgent(Agent agent)
    {
        super.agent = agent;
    }

    protected ServerConnection newService(int id,int timeout,int state,
                        ConnectionConfig config,
                        String name, boolean autoConnect,
                        boolean logging,String logFile) throws java.sql.SQLException
    {
        return new AdminConnection(id, timeout, state, config, this,name,autoConnect,logging,logFile);
    }

    protected AdminServer(String classId, String serviceTypeId, byte[] baSocketConfig,
                            String confFile, ServerAccessor listener)
    {
        super(classId, serviceTypeId, baSocketConfig, confFile, listener);
    }

}

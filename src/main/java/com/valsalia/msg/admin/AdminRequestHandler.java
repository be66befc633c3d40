package com.valsalia.msg.admin;

import com.valsalia.msg.ConnectionInfo;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ObjectCache;

import java.sql.SQLException;

public class AdminRequestHandler extends ObjectCache {

    private AdminAgent adminAgent;

    public AdminRequestHandler(AbstractServer server, AdminAgent adminAgent) {
        super(server, false);
        this.adminAgent = adminAgent;
    }

    @Override
    protected void releaseObject(Object object) throws SQLException {
        adminAgent.closeLog((String) object);
    }

    @Override
    protected void applyTransaction(Object object, String name)
            throws SQLException {
        adminAgent.writeLog((String) object, name);
    }

    @Override
    protected Object loadObject(ConnectionInfo info) throws SQLException {
        adminAgent.openLog(info.getDatabasePath());
        return info.getDatabasePath();
    }

}

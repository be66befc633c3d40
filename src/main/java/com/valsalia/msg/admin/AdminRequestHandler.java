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
        adminAgent.createTable((String) object);
    }

    @Override
    protected void applyTransaction(Object object, String name)
            throws SQLException {
        adminAgent.renameTable((String) object, name);
    }

    @Override
    protected Object loadObject(ConnectionInfo info) throws SQLException {
        adminAgent.dropTable(info.getUser());
        return info.getUser();
    }

}

package com.valsalia.msg.admin;

import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ChannelDaemon;
import com.valsalia.msg.server.ServerAccessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.Properties;

public abstract class ConfigurableServer extends AbstractServer {

    private String configPath = null;

    public void setListener(ChannelDaemon listener) {
        this.mainConnection = listener;
    }

    protected static Properties readProperties(String path) {
        File file = new File(path);
        Properties properties = new Properties();
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileInputStream in = new FileInputStream(path)) {
                properties.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return properties;
    }

    public ConfigurableServer(String host, String port, byte[] password,
            String socketClass, String configPath, ServerAccessor accessor) {
        super(host, port, password, socketClass, accessor);
        if (configPath == null) {
            configPath = System.getProperty("user.home") + File.separator
                    + "urlconfig.properties";
        }
        this.configPath = configPath;
        System.out.println("Load service setting from " + configPath);
        loadProperties(readProperties(configPath));
    }

    @Override
    public synchronized ServerConnection removeService(
            ServerConnection serverConnection) throws SQLException {
        if (serverConnection != null) {
            if (serverConnection.isActive()) {
                serverConnection.closeAll();
            }
            serverConnection = super.removeService(serverConnection);
            if (serverConnection != null) {
                saveProperties();
            }
        }
        return serverConnection;
    }

    @Override
    protected void saveProperties() {
        try {
            try (FileOutputStream out = new FileOutputStream(configPath)) {
                toProperties().store(out, "");
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }
}

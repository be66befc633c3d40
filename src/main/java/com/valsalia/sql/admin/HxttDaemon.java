/*
 * Drives the process-wide HxttService singleton through Apache Commons Daemon's lifecycle,
 * creating it lazily in init or start.
 */
package com.valsalia.sql.admin;

import org.apache.commons.daemon.Daemon;
import org.apache.commons.daemon.DaemonContext;

public class HxttDaemon implements Daemon {

    private void initService() {
        if (HxttService.instance == null)
            HxttService.instance = new HxttService();
    }

    @Override
    public void init(DaemonContext context) throws Exception {
        initService();
    }

    @Override
    public void start() throws Exception {
        initService();
        HxttService.instance.start();
    }

    @Override
    public void stop() throws Exception {
        if (HxttService.instance == null)
            return;
        HxttService.instance.shutdown();
        // Clearing the instance lets a later start build a fresh service; destroy keeps it.
        HxttService.instance = null;
    }

    @Override
    public void destroy() {
        if (HxttService.instance == null)
            return;
        HxttService.instance.stopQuietly();
    }

}

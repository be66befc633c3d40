/*
 * Swing window that lists the server configurations held by one shared AbstractServer and lets the
 * user add, modify, delete, start, stop and monitor them. The first Admin built creates that
 * server and registers itself as its transaction listener. Later instances reuse the server
 * through a static field. Button handlers validate the form, then either broadcast numbered
 * transactions when the manager reports isConnected or change the services directly; doTransaction
 * receives transaction ids and keeps the list, monitor windows and registered
 * ServerConfigChangeHandle objects in step. List rows stay in the same order as the manager's
 * services, because getSelectedServer maps a row index straight to getServiceAt.
 */
package com.valsalia.sql.admin;

import com.valsalia.global.DriverRegistry;
import com.valsalia.msg.ConnectionInfo;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.msg.server.ServerConfigChangeHandle;
import com.valsalia.msg.server.ServerConfigWatcher;
import com.valsalia.sql.HxttDriver;
import com.valsalia.sql.server.PortSocketFactory;
import com.valsalia.swing.util.IconProvider;
import com.valsalia.swing.util.ListIconRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.rmi.server.RMISocketFactory;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This is Admin frame
 */
public class Admin extends com.valsalia.msg.admin.AdminFrame implements ServerConfigWatcher {
    /**
     * Holds one name string per service, as returned by getName. Row i must match getServiceAt(i)
     * for getSelectedServer to pick the right service, so inserts use the manager's indexOfService
     * position rather than appending.
     */
    DefaultListModel serverListModel = new DefaultListModel();
    /**
     * Static so every Admin in the JVM shares one server manager; it stays null until the first
     * constructor call creates it.
     */
    private static AbstractServer sharedServer = null;
    /**
     * Top-left corner for the next AdminFrame; openMonitorWindow moves it 10 pixels down and
     * right each time, so the first window opens at (10,10) and the second at (20,20).
     */
    int posX = 10, posY = 10;

////////////////////////////////////////////
//// public
////////////////////////////////////////////

    @Override
    public void doTransaction(int id, GetServerInterface gServer) throws SQLException {
        // Negative ids act on the passed connection itself, while 100 to 104 update this window's
        // view; unknown ids fall to default and do nothing. Every branch that uses gServer casts
        // it to ServerConnection.
        switch (id) {
            case -103:
                getServerManager().removeService((ServerConnection) gServer);
                break;
            case -101:
                ((ServerConnection) gServer).closeAll();
                break;
            case -100:
                ((ServerConnection) gServer).activate();
                break;
            case 100:
                // Both 100 and 101 redraw the rows so the run/stop icons are recomputed, and rerun
                // onSelectionChanged so the buttons match the selected service's new state.
                serverList.repaint();
                onSelectionChanged(null);
                break;
            case 101:
                serverList.repaint();
                onSelectionChanged(null);
                break;
            case 102: {
                ServerConnection server = (ServerConnection) gServer;
                // A name already listed is skipped, so a repeated 102 for the same service adds no
                // duplicate row.
                if (serverListModel.indexOf(server.getName()) >= 0) break;
                // Inserting at the manager's index, not at the end, keeps row i matching
                // getServiceAt(i).
                int index = getServerManager().indexOfService(server.getName());
                serverListModel.add(index, server.getName());
                // Handles get op type 1 after an addition; the 103 branch passes 2 after a
                // removal.
                notifyConfigChange(1, server);
                break;
            }
            case 103: {
                ServerConnection server = (ServerConnection) gServer;
                serverListModel.removeElement(server.getName());
                // Closes the first monitor window whose selected info is this same service object,
                // so no AdminFrame stays on a removed service; the break means at most one
                // window is closed.
                for (int i = 0; i < getServerManager().getHandlers().size(); i++) {
                    if (!(getServerManager().getHandlers().elementAt(i) instanceof AdminFrame)) continue;
                    if (((AdminFrame) getServerManager().getHandlers().elementAt(i)).getSelectedInfo() != server)
                        continue;
                    ((AdminFrame) getServerManager().getHandlers().elementAt(i)).closeWindow();
                    break;
                }
                notifyConfigChange(2, server);
                break;
            }
            case 104: {
                // An update in place keeps the service's index; a rename overwrites that row.
                ServerConnection server = (ServerConnection) gServer;
                int index = getServerManager().indexOfService(server.getName());
                if (index >= 0) serverListModel.set(index, server.getName());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Rebuilds the rows from the manager's current services in the manager's order and installs a
     * renderer that shows a run or stop icon per row.
     */
    private void refreshServerList() {
        serverListModel.removeAllElements();
        Object[] vs = getServerManager().getServices();
        for (int i = 0; i < vs.length; i++) {
            serverListModel.addElement(((ServerConnection) vs[i]).getName());
        }
        serverList.setModel(serverListModel);
        serverList.setCellRenderer(new ListIconRenderer(
                new IconProvider() {
                    @Override
                    public ImageIcon getIcon(JList list, Object object, int i, boolean b, boolean b1) {
                        // Each paint looks the row's name back up through getServiceByName, so
                        // icons follow the service state without rebuilding the model. A negative
                        // index or a name with no service shows the stop icon.
                        boolean isActive = false;
                        if (i >= 0) {
                            ServerConnection conn = getServerManager().getServiceByName((String) serverListModel.getElementAt(i));
                            if (conn != null) {
                                isActive = getServerManager().isServiceRunning(conn);
                            }
                        }
                        return isActive ? ServerPanelManager.runSmallIcon : ServerPanelManager.stopSmallIcon;
                    }
                }
        ) {
        });
        // Selecting row 0 fires the selection listener, which fills the form through
        // onSelectionChanged; an empty list leaves the form blank.
        if (vs.length > 0) serverList.setSelectedIndex(0);
    }

    /**
     * Creates new Admin
     */
    public Admin() throws SQLException {
        // Mode 0 with all nulls; these reach AdminUtil.createServer only when no shared server
        // exists yet.
        this(0, null, null, null, null, null);
    }

    private Admin(int serverMode, String configFile, String serverHost, String tcpServerPort, String remoteControlPassword, String socketFactoryClassName) throws SQLException {
        // The reuse-or-create choice sits inside the super call because the superclass receives
        // the server before any other statement in this constructor can run.
        super((sharedServer != null) ? sharedServer : AdminUtil.createServer(serverMode, serverHost, tcpServerPort, remoteControlPassword, socketFactoryClassName, configFile, new AdminServerFactory()));
        // Only the Admin that created the server makes it the driver's transaction watcher and
        // adds itself as a transaction listener; later instances skip this block and are not added
        // here.
        if (sharedServer == null) {
            sharedServer = getServerManager();
            HxttDriver.setTransactionWatcher(sharedServer);
            // When the manager isn't connected, startAutoRunServices runs on it before this window
            // registers for transactions.
            if (getServerManager().isConnected() == false) AbstractServer.startAutoRunServices(getServerManager());
            getServerManager().addTransactionWatcherListner(this);
        }
        // Components must exist before refreshServerList, which fills and selects rows in
        // serverList.
        initComponents();

        // This fixed size replaces the one pack computed in initComponents; the window is also set
        // non-resizable there.
        this.setSize(615, 300);
        try {
            // Any exception from setConfigListener is swallowed and construction still goes on to
            // refreshServerList.
            getServerManager().setConfigListener(this);
        } catch (Exception e) {
        }
        refreshServerList();
    }

    /**
     * Finds the configuration by name, resolves its URL info (getDatabasePath) to a service through
     * requireService, and activates it only if it isn't already active. Each missing step throws
     * SQLException naming the name or URL. The button label changes only when that service is the
     * one selected in the list.
     */
    public void startServer(String serverName) throws SQLException {
        ConnectionInfo info = getServerManager().findServiceByName(serverName);
        if (info == null) throw new SQLException("Failed to find server " + serverName);
        ServerConnection server = getServerManager().requireService(info.getDatabasePath());
        if (server == null) throw new SQLException("Failed to find a server with url " + info.getDatabasePath());
        if (!server.isActive()) {
            server.activate();
            if (getSelectedServer() == server) {
                startStopButton.setText("Stop Server");
            }
        }
    }

    /**
     * Mirrors startServer: closeAll runs only on an active service, and the selected service's
     * button switches back to "Start Server".
     */
    public void stopServer(String serverName) throws SQLException {
        ConnectionInfo info = getServerManager().findServiceByName(serverName);
        if (info == null) throw new SQLException("Failed to find server " + serverName);
        ServerConnection server = getServerManager().requireService(info.getDatabasePath());
        if (server == null) throw new SQLException("Failed to find a server with url " + info.getDatabasePath());
        if (server.isActive()) {
            server.closeAll();
            if (getSelectedServer() == server) {
                startStopButton.setText("Start Server");
            }
        }
    }

    @Override
    protected void onClose(WindowEvent windowevent) {
        // Undoes the setConfigListener registration made in the constructor.
        getServerManager().clearConfigListener();
    }

    ////////////////////////////////////////////
    //// private
    ////////////////////////////////////////////

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // The list sits in a 120-pixel-wide scroll pane on the left. Every field and button in
        // formPanel has fixed bounds, so moving a control means editing its setBounds call.
        autoRunGroup = new ButtonGroup();
        configHeaderLabel = new JLabel();
        mainPanel = new JPanel();
        listScroll = new JScrollPane();
        serverList = new JList();
        contentPanel = new JPanel();
        formPanel = new JPanel();
        urlNameLabel = new JLabel();
        urlNameField = new JTextField();
        urlInfoLabel = new JLabel();
        urlInfoField = new JTextField();
        autoStartLabel = new JLabel();
        logInfoLabel = new JLabel();
        deleteConfigButton = new JButton();
        addConfigButton = new JButton();
        hiddenArea = new JTextArea();
        autoRunRadio = new JRadioButton();
        notAutoRunRadio = new JRadioButton();
        logMessageCheck = new JCheckBox();
        logFileField = new JTextField();
        logToLabel = new JLabel();
        startStopButton = new JButton();
        viewMonitorButton = new JButton();
        modifyConfigButton = new JButton();
        spacerPanel = new JPanel();

        // DISPOSE_ON_CLOSE releases only this window; the server in the static field stays shared.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Config the url setting");
        setResizable(false);
        configHeaderLabel.setText("Config Server ");
        getContentPane().add(configHeaderLabel, BorderLayout.NORTH);

        mainPanel.setLayout(new BorderLayout());

        listScroll.setPreferredSize(new Dimension(120, 3));
        serverList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                onSelectionChanged(evt);
            }
        });

        listScroll.setViewportView(serverList);

        mainPanel.add(listScroll, BorderLayout.WEST);

        // With null layouts, setBounds alone places each child.
        contentPanel.setLayout(null);

        formPanel.setLayout(null);

        urlNameLabel.setText("URL Name");
        formPanel.add(urlNameLabel);
        urlNameLabel.setBounds(0, 0, 80, 20);

        formPanel.add(urlNameField);
        urlNameField.setBounds(80, 0, 200, 20);

        urlInfoLabel.setText("URL Info");
        formPanel.add(urlInfoLabel);
        urlInfoLabel.setBounds(0, 32, 80, 20);

        formPanel.add(urlInfoField);
        urlInfoField.setBounds(80, 32, 380, 20);

        autoStartLabel.setText("Auto Start ");
        formPanel.add(autoStartLabel);
        autoStartLabel.setBounds(0, 64, 80, 20);

        logInfoLabel.setText("Log Info");
        formPanel.add(logInfoLabel);
        logInfoLabel.setBounds(0, 96, 80, 20);

        deleteConfigButton.setText("Delete Config");
        // Delete, Start/Stop, View Monitor and Modify start disabled; onSelectionChanged enables
        // them once a service is selected.
        deleteConfigButton.setEnabled(false);
        deleteConfigButton.setMargin(new Insets(2, 5, 2, 5));
        deleteConfigButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onDeleteClicked(evt);
            }
        });

        formPanel.add(deleteConfigButton);
        deleteConfigButton.setBounds(330, 164, 120, 22);

        addConfigButton.setText("Add Config");
        addConfigButton.setMargin(new Insets(2, 5, 2, 5));
        addConfigButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAddClicked(evt);
            }
        });

        formPanel.add(addConfigButton);
        addConfigButton.setBounds(16, 164, 120, 22);

        formPanel.add(hiddenArea);
        hiddenArea.setBounds(0, 0, 2, 20);

        // Both radios share autoRunGroup, so exactly one stays selected, with Not Auto Run
        // selected by default.
        autoRunGroup.add(autoRunRadio);
        autoRunRadio.setText("Auto Run");
        formPanel.add(autoRunRadio);
        autoRunRadio.setBounds(74, 60, 88, 23);

        autoRunGroup.add(notAutoRunRadio);
        notAutoRunRadio.setSelected(true);
        notAutoRunRadio.setText("Not Auto Run");
        formPanel.add(notAutoRunRadio);
        notAutoRunRadio.setBounds(164, 60, 124, 23);

        logMessageCheck.setText("Log Server Message");
        formPanel.add(logMessageCheck);
        logMessageCheck.setBounds(74, 94, 158, 23);

        formPanel.add(logFileField);
        logFileField.setBounds(78, 128, 380, 20);

        logToLabel.setText("Log To");
        formPanel.add(logToLabel);
        logToLabel.setBounds(0, 128, 80, 20);

        startStopButton.setText("Start Server");
        startStopButton.setEnabled(false);
        startStopButton.setMargin(new Insets(2, 5, 2, 5));
        startStopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onStartStopClicked(evt);
            }
        });

        formPanel.add(startStopButton);
        startStopButton.setBounds(16, 206, 120, 22);

        viewMonitorButton.setText("View Monitor");
        viewMonitorButton.setEnabled(false);
        viewMonitorButton.setMargin(new Insets(2, 5, 2, 5));
        viewMonitorButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openMonitorWindow(evt);
            }
        });

        formPanel.add(viewMonitorButton);
        viewMonitorButton.setBounds(172, 206, 120, 22);

        modifyConfigButton.setText("Modify Config");
        modifyConfigButton.setEnabled(false);
        modifyConfigButton.setMargin(new Insets(2, 5, 2, 5));
        modifyConfigButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onModifyClicked(evt);
            }
        });

        formPanel.add(modifyConfigButton);
        modifyConfigButton.setBounds(172, 164, 120, 22);

        contentPanel.add(formPanel);
        formPanel.setBounds(10, 2, 470, 264);

        contentPanel.add(spacerPanel);
        spacerPanel.setBounds(0, 0, 10, 10);

        mainPanel.add(contentPanel, BorderLayout.CENTER);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // pack computes a preferred size that the constructor then overrides with 615 by 300.
        pack();
    }//GEN-END:initComponents

    /**
     * The selected service and its current isActive value are both handed to startOrStopService, so this
     * one button serves either state. Any failure goes to printException instead of a dialog.
     */
    private void onStartStopClicked(ActionEvent evt) {
        try {
            ServerConnection server = getSelectedServer();
            if (server == null) return;
            getServerManager().startOrStopService(server, server.isActive());
        } catch (Exception e) {
            printException(e);
        }
    }

    /**
     * Keeps one monitor per service: an existing window found by findWindow only gets focus.
     * Otherwise a new 780 by 580 frame opens at the current offset, and the offset then advances.
     */
    private void openMonitorWindow(ActionEvent evt) {
        ServerConnection sc = getSelectedServer();
        if (sc == null) return;
        if (findWindow(sc) != null) {
            findWindow(sc).requestFocus();
            return;
        }

        AdminFrame frame = new AdminFrame(getServerManager());
        frame.setBounds(posX, posY, 780, 580);
        frame.setInfo(sc);
        frame.setVisible(true);
        posX += 10;
        posY += 10;
    }

    /**
     * Maps the selected row index straight to getServiceAt, relying on the list model and the
     * service list sharing one order. No selection, or any exception, yields null.
     */
    private ServerConnection getSelectedServer() {
        ServerConnection oBeanInfo = null;
        try {
            int nServerIndex = serverList.getSelectedIndex();
            if (nServerIndex < 0) return null;
            oBeanInfo = (ServerConnection) getServerManager().getServiceAt(nServerIndex);
        } catch (Exception ex) {
            return null;
        }
        return oBeanInfo;
    }

    /**
     * When connected, deletion is broadcast as transaction 103 with the service id; otherwise
     * removeService is called on the service directly. SQLException is shown in an error dialog.
     */
    private void onDeleteClicked(ActionEvent evt) {
        ServerConnection server = getSelectedServer();
        if (server == null) return;
        try {
            if (getServerManager().isConnected()) {
                getServerManager().broadcastIds(103, new int[]{server.getId()});
            } else {
                getServerManager().removeService(server);
            }
        } catch (SQLException e) {
            JOptionPane.showMessageDialog(this, e, "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Works like onDeleteClicked, but finds the service by name instead of by selection and
     * rethrows an SQLException unchecked.
     */
    public void removeServer(String url) {
        ServerConnection server = (ServerConnection) getServerManager().findServiceByName(url);
        if (server == null) return;
        try {
            if (getServerManager().isConnected()) {
                getServerManager().broadcastIds(103, new int[]{server.getId()});
            } else {
                getServerManager().removeService(server);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return return error message.
     */
    public String modifyServer(ServerConnection server,
                               String serverName,
                               String urlParam,
                               boolean autoRun,
                               boolean allLog,
                               String logFile) throws Exception {
        // Checks run in this order and the first failure returns its message. A null result means
        // every check passed and the change was applied or broadcast. Names must be non-empty and
        // free of '_' and '='.
        if (serverName == null || urlParam == null || serverName.length() == 0 || urlParam.length() == 0) {
            return " Please input a server name and url info";
        }
        if (serverName.indexOf("_") >= 0 || serverName.indexOf("=") >= 0) {
            return "Please input a server name which do not contain '_' or '=' chacractor";
        }
        if (allLog && (logFile == null || logFile.length() == 0)) {
            return "Please input the log file name if you select to log Message !";
        }
        // With logging on, the log file is created here if missing, before the name and URL
        // checks, so a change rejected later can still leave a new empty file. Only a writable
        // file passes.
        if (allLog) {
            File f = new File(logFile);
            try {

                if (!f.exists()) f.createNewFile();
                if (!f.canWrite()) {
                    return " Cannot write this file,please check this filename you input ";
                }
            } catch (Exception e) {
                return " Cannot create file " + logFile;
            }
        }
        // A name or URL already in use is accepted only when it belongs to the service being
        // edited, so saving without changes isn't rejected as a duplicate.
        if (getServerManager().findServiceByName(serverName) != null &&
                getServerManager().findServiceByName(serverName) != server) {
            return serverName + " exists. Please input a new name or delete it first !";
        }
        if (getServerManager().findInterface(urlParam) != null &&
                getServerManager().findInterface(urlParam) != server) {
            return urlParam + " exists in this server configs!";
        }
        try {
            // Unchanged URL info updates the service in place, broadcast as 104 when connected.
            // Changed URL info replaces it: the old one is removed and a new one added, broadcast
            // as 103 then 102 when connected.
            if (getServerManager().findInterface(urlParam) == server) {
                if (getServerManager().isConnected()) {
                    getServerManager().broadcastWithData(104,
                            null,
                            new Object[]{new int[]{server.getId(), 0, 0},
                                    serverName, urlParam, new boolean[]{autoRun, allLog}, logFile});
                } else {
                    String lastUrl = server.getName();
                    getServerManager().updateService(server, serverName, urlParam, autoRun, allLog, logFile);
                    // After a rename the row must move to the service's new index. Example: old
                    // name at row 0 and updateService now ranks the service at index 2, so row 0
                    // is removed and the new name inserted at 2. When both indexes match, the row
                    // is overwritten in place. The 104 that updateService sends has already renamed
                    // the row when this window listens for transactions; then the old name is gone.
                    if (!lastUrl.equals(server.getName()) && serverListModel.indexOf(lastUrl) >= 0) {
                        int posInListModel = serverListModel.indexOf(lastUrl);
                        int posInServiceList = getServerManager().indexOfService(server.getName());
                        if (posInListModel == posInServiceList) {
                            serverListModel.set(posInServiceList, server.getName());
                        } else {
                            serverListModel.remove(posInListModel);
                            serverListModel.add(posInServiceList, server.getName());
                        }
                    }
                }
            } else {
                if (getServerManager().isConnected()) {
                    getServerManager().broadcastIds(103, new int[]{server.getId()});
                    getServerManager().broadcastWithData(102,
                            null,
                            new Object[]{new int[]{0, 0, 0},
                                    serverName, urlParam, new boolean[]{autoRun, allLog}, logFile});
                } else {
                    // Offline replacement runs removeService on the old service, then addService
                    // with zero ids and the new settings.
                    getServerManager().removeService(server);
                    getServerManager().addService(0, 0, 0, serverName, urlParam, autoRun, allLog, logFile);
                }
            }
        } catch (SQLException ex) {
            // SQLException reaches the caller unchanged; onModifyClicked shows it in a dialog.
            throw ex;
        }
        return null;
    }

    /**
     * @return return error message.
     */
    public String createServer(
            String serverName,
            String urlParam,
            boolean autoRun,
            boolean allLog,
            String logFile) throws Exception {
        // Applies the same validation as modifyServer, including creating the log file, but any
        // existing service with the same name or URL info rejects the call.
        if (serverName == null || urlParam == null || serverName.length() == 0 || urlParam.length() == 0) {
            return " Please input a server name and url info";
        }
        if (serverName.indexOf("_") >= 0 || serverName.indexOf("=") >= 0) {
            return "Please input a server name which do not contain '_' or '=' chacractor";
        }
        if (allLog && (logFile == null || logFile.length() == 0)) {
            return "Please input the log file name if you select to log Message !";
        }
        if (allLog) {
            File f = new File(logFile);
            try {

                if (!f.exists()) f.createNewFile();
                if (!f.canWrite()) {
                    return " Cannot write this file,please check this filename you input ";
                }
            } catch (Exception e) {
                return " Cannot create file " + logFile;
            }
        }
        if (getServerManager().findServiceByName(serverName) != null) {
            return serverName + " exists. Please input a new name or delete it first !";
        }
        if (getServerManager().findInterface(urlParam) != null) {
            return urlParam + " exists in this server configs!";
        }
        try {
            // When connected the addition goes out as transaction 102 with zero ids; otherwise
            // addService applies it locally. Either way null is returned on success.
            if (getServerManager().isConnected()) {
                getServerManager().broadcastWithData(102,
                        null,
                        new Object[]{new int[]{0, 0, 0},
                                serverName, urlParam, new boolean[]{autoRun, allLog}, logFile});
            } else {
                getServerManager().addService(0, 0, 0, serverName, urlParam, autoRun, allLog, logFile);
            }
        } catch (SQLException e) {
            throw e;
        }
        return null;
    }

    private void onAddClicked(ActionEvent evt) {//GEN-FIRST:event_onAddClicked
        // Trimmed values reach createServer, so leading or trailing spaces never affect the name
        // checks. Validation messages and exceptions both end in an error dialog, and this method
        // does not touch the list itself.
        String serverName = urlNameField.getText().trim();
        String urlParam = urlInfoField.getText().trim();
        String logFile = logFileField.getText().trim();
        boolean allLog = logMessageCheck.isSelected();
        boolean autoRun = autoRunRadio.isSelected();
        try {
            String errorMessage = createServer(serverName, urlParam, autoRun, allLog, logFile);
            if (errorMessage != null) {
                JOptionPane.showMessageDialog(this, errorMessage, "ERROR", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e, "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_onAddClicked

    /**
     * With no selection it clears the three text fields and disables View Monitor, but leaves the
     * other buttons, the radios and the check box as they were.
     */
    private void onSelectionChanged(ListSelectionEvent evt) {//GEN-FIRST:event_onSelectionChanged
        ServerConnection server = getSelectedServer();
        if (server == null) {
            viewMonitorButton.setEnabled(false);
            urlNameField.setText("");
            urlInfoField.setText("");
            logFileField.setText("");
            return;
        }
        viewMonitorButton.setEnabled(true);
        // The form reads the connection's getters: getName fills the name, getUrl the URL info,
        // isAutoStart the auto-run choice, isLogging the log check box and getLogFile the log
        // file.
        urlNameField.setText(server.getName());
        urlInfoField.setText(server.getUrl());
        (server.isAutoStart() ? autoRunRadio : notAutoRunRadio).setSelected(true);

        logMessageCheck.setSelected(server.isLogging());
        if (server.isLogging()) {
            logFileField.setText(server.getLogFile());
        } else {
            logFileField.setText("");
        }
        try {
            // Usable services keep Start/Stop disabled while Delete and Modify stay allowed.
            // Otherwise an active service disables Delete and Modify and labels the button Stop,
            // and an inactive one enables them and labels it Start.
            if (server.isUsable()) { // is an embedded server
                startStopButton.setEnabled(false);
                startStopButton.setText("Stop Server");
                startStopButton.setEnabled(false);
                startStopButton.setToolTipText("Embedded URl cannot stop ");
                deleteConfigButton.setEnabled(true);
                modifyConfigButton.setEnabled(true);
            } else {
                startStopButton.setEnabled(true);
                startStopButton.setToolTipText(null);
                if (server.isActive()) {
                    startStopButton.setText("Stop Server");
                    deleteConfigButton.setEnabled(false);
                    modifyConfigButton.setEnabled(false);
                } else {
                    startStopButton.setText("Start Server");
                    deleteConfigButton.setEnabled(true);
                    modifyConfigButton.setEnabled(true);
                }
            }
        } catch (Exception e) {
        }
    }//GEN-LAST:event_onSelectionChanged

    /**
     * Needs a selected service; modifyServer checks the edited fields against it and applies them.
     */
    private void onModifyClicked(ActionEvent evt) {//GEN-FIRST:event_onModifyClicked
        ServerConnection server = getSelectedServer();
        if (server == null) return;
        String serverName = urlNameField.getText().trim();
        String urlParam = urlInfoField.getText().trim();
        String logFile = logFileField.getText().trim();
        boolean allLog = logMessageCheck.isSelected();
        boolean autoRun = autoRunRadio.isSelected();
        try {
            String errorMessage = modifyServer(server, serverName, urlParam, autoRun, allLog, logFile);
            if (errorMessage != null) {
                JOptionPane.showMessageDialog(this, errorMessage, "ERROR", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e, "ERROR", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_onModifyClicked

    ////////////////////////////////////////////
    //// static
    ////////////////////////////////////////////


    private static void printUsage() {
        // Printed on every start, before the arguments are parsed.
        System.out.println("Usage1: java com.valsalia.sql.admin.Admin [configFile]");
        System.out.println("Usage2(Only for TCPSERVER to receive remote control): java com.valsalia.sql.admin.Admin TCPSERVER [host:]port [remoteControlPassword [configFile] ]");
        System.out.println("Usage3(Only for TCPCLIENT on remote control mode): java com.valsalia.sql.admin.Admin TCPCLIENT [host:]port [remoteControlPassword]");
        System.out.println("Usage4(Only for RMISERVER on fixedPort mode): java com.valsalia.sql.admin.Admin RMISERVER fixedPort4RMISocket");
    }

    public static void main(String[] args) {
        printUsage();
        int serverMode = 0;
        String configFile = null;
        String serverHost = null;
        String tcpServerPort = null;
        String remoteControlPassword = null;
        // No arguments leave mode 0 with no config. A single argument is passed on as configFile.
        // With two or more, args[0] picks the server mode through DriverRegistry.findServerType.
        if (args.length != 0) {
            if (args.length == 1) {
                configFile = args[0];
            } else {
                serverMode = DriverRegistry.findServerType(args[0]);
                // Mode 3 reads args[1] as a fixed port for the RMI socket factory; a non-numeric
                // port or IOException is printed and startup continues without it.
                if (serverMode == 3) {
                    try {
                        RMISocketFactory.setSocketFactory(new PortSocketFactory(Integer.parseInt(args[1])));
                    } catch (NumberFormatException e) {
                        System.err.println(e);
                    } catch (IOException e) {
                        System.err.println(e);
                    }
                } else {
                    // Splits "[host:]port" at the last colon. Example: "myhost:9000" gives i = 6,
                    // host "myhost" and port "9000". "9000" gives i = -1, host "localhost" and
                    // port "9000" from substring(0), and ":9000" gives i = 0, also localhost.
                    int i = args[1].lastIndexOf(':');
                    if (i <= 0) serverHost = "localhost";
                    else serverHost = args[1].substring(0, i);
                    try {
                        tcpServerPort = args[1].substring(i + 1);
                    } catch (NumberFormatException e) {
                        System.err.println(e);
                    }
                    // The optional third and fourth arguments are the remote control password and
                    // the config file.
                    if (args.length > 2) {
                        remoteControlPassword = args[2];
                        if (args.length > 3) {
                            configFile = args[3];
                        }
                    }
                }
            }
        }
        String socketFactoryClassName = null;
        // The hxtt.socketclass system property optionally names a socket factory class for server
        // creation.
        if (System.getProperty("hxtt.socketclass") != null) {
            socketFactoryClassName = System.getProperty("hxtt.socketclass");
        }
        try {
            // An SQLException while building the server is only printed, and no window is shown.
            Admin guiControlPanel = new Admin(serverMode, configFile, serverHost, tcpServerPort, remoteControlPassword, socketFactoryClassName);
            guiControlPanel.show();
        } catch (SQLException e) {
            System.err.println(e);
        }
    }


    ////////////////////////////////////////////
    //// declaration
    ////////////////////////////////////////////

    // Variables declaration - do not modify
    private JButton addConfigButton;
    private ButtonGroup autoRunGroup;
    private JButton deleteConfigButton;
    private JLabel configHeaderLabel;
    private JLabel urlNameLabel;
    private JLabel urlInfoLabel;
    private JLabel autoStartLabel;
    private JLabel logInfoLabel;
    private JLabel logToLabel;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel formPanel;
    private JPanel spacerPanel;
    private JRadioButton notAutoRunRadio;
    private JScrollPane listScroll;
    private JTextArea hiddenArea;
    private JTextField logFileField;
    private JCheckBox logMessageCheck;
    private JButton modifyConfigButton;
    private JButton startStopButton;
    private JRadioButton autoRunRadio;
    private JTextField urlInfoField;
    private JList serverList;
    private JTextField urlNameField;
    private JButton viewMonitorButton;
    // End of variables declaration//GEN-END:variables


    Vector configChangeHandles = new Vector();

    /**
     * op_type is 1 after an addition and 2 after a removal, as passed from doTransaction.
     */
    private void notifyConfigChange(int op_type, ConnectionInfo serverInfo) {
        for (int i = 0; i < configChangeHandles.size(); i++) {
            ((ServerConfigChangeHandle) configChangeHandles.elementAt(i)).onServiceConfigChanged(op_type, serverInfo);
        }
    }

    @Override
    public void removeServerConfigChangeHandle(ServerConfigChangeHandle configChangeHandle) {
        configChangeHandles.removeElement(configChangeHandle);
    }

    @Override
    public void addServerConfigChangeHandle(ServerConfigChangeHandle configChangeHandle) {
        configChangeHandles.addElement(configChangeHandle);
    }
}

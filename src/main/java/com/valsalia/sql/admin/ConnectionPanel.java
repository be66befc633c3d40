/*
 * Swing panel that shows the connections of an AbstractServer in a sortable table and the details
 * of the selected one in three tabs. The tabs hold its SQL description, its open tables (child
 * transactions) with their result data, and its physical tables (ResultHandle listeners) with file
 * path and data. The ServerPanel callbacks rebuild these views when connection, SQL or table
 * events arrive. Popup menus close tables, release record locks or terminate the selected
 * connection. Each list or table keeps one selection, and a list index is used directly as an
 * index into the vector it was built from. Call init after construction to load the table and
 * attach the server listener.
 */
package com.valsalia.sql.admin;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.msg.ChildTransaction;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.Transaction;
import com.valsalia.msg.admin.ConnectionTableModel;
import com.valsalia.msg.admin.ConnectionTransactionList;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.sql.ResultHandle;
import com.valsalia.sql.common.TextSource;
import com.valsalia.swing.table.Recordset;
import com.valsalia.swing.table.RecordsetTableModel;
import com.valsalia.swing.util.MenuUtil;
import com.valsalia.swing.util.TableColumns;
import com.valsalia.swing.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ConnectionPanel extends ServerPanel {
    /**
     * Wraps the current ConnectionTableModel; it is replaced every time refreshServerTable
     * rebuilds the table.
     */
    TableSorter serverSorter = null;
    /**
     * The constructor does not attach this listener. refreshServerTable attaches it, so selecting
     * a server has no effect until init has run. It is detached while the model is swapped so the
     * swap does not run onServerSelected.
     */
    ListSelectionListener serverSelectionListener = new ListSelectionListener() {
        @Override // javax.swing.event.ListSelectionListener
        public void valueChanged(ListSelectionEvent e) {
            ConnectionPanel.this.onServerSelected();
        }
    };
    /**
     * Attached only by refreshOpenTables, which detaches and re-attaches it around the rebuild.
     * The list also has a separate listener from initComponents that calls the same handler.
     */
    ListSelectionListener openTableSelectionListener = new ListSelectionListener() {
        @Override // javax.swing.event.ListSelectionListener
        public void valueChanged(ListSelectionEvent e) {
            ConnectionPanel.this.onOpenTableSelected(e);
        }
    };
    /**
     * Attached only by refreshPhysicalTables, so it first takes effect after one refresh.
     */
    ListSelectionListener physicalTableSelectionListener = new ListSelectionListener() {
        @Override // javax.swing.event.ListSelectionListener
        public void valueChanged(ListSelectionEvent e) {
            ConnectionPanel.this.onPhysicalTableSelected(e);
        }
    };
    /**
     * Hold display strings in the same order as the vectors they were built from; the handlers
     * turn the selected index back into a vector element.
     */
    DefaultListModel openTableListModel = new DefaultListModel();
    DefaultListModel physicalTableListModel = new DefaultListModel();
    private JMenuItem terminateItem;
    private JTable openTableData;
    private JList openTableList;
    private JTable serverTable;
    private JTextArea sqlArea;
    private JLabel filePathLabel;
    private JLabel fileSizeLabel;
    private JDialog dialog;
    private JLabel filePathTitle;
    private JLabel fileSizeTitle;
    private JPanel sqlPanel;
    private JPanel physicalTablePanel;
    private JPanel openTablePanel;
    private JPanel physicalDetailPanel;
    private JPanel physicalHeaderPanel;
    private JPanel headerTitlePanel;
    private JPanel headerValuePanel;
    private JPopupMenu serverMenu;
    private JPopupMenu openTableMenu;
    private JPopupMenu physicalTableMenu;
    private JPopupMenu recordMenu;
    private JScrollPane serverScroll;
    private JScrollPane physicalListScroll;
    private JScrollPane physicalDataScroll;
    private JScrollPane openTableDataScroll;
    private JScrollPane openTableListScroll;
    private JSplitPane serverSplit;
    private JSplitPane physicalSplit;
    private JTabbedPane tabs;
    protected javax.swing.JLabel titleLabel;
    private JTable physicalTable;
    private JList physicalList;
    private JMenuItem closeOpenTableItem;
    private JMenuItem closePhysicalTableItem;
    private JMenuItem releaseLockItem;

    @Override // com.valsalia.sql.admin.ServerPanel
    protected void onConnectionChanged(int eventId, GetServerInterface source) {
        refreshServerTable();
    }

    @Override // com.valsalia.sql.admin.ServerPanel
    protected void onSqlExecuted(int eventId, GetServerInterface source) {
        // Acts only on event 202 and only when the source is the connection selected right now;
        // other connections' SQL never overwrites the text area.
        if (eventId == 202 && source == getSelectedServer()) {
            this.sqlArea.setText(((Transaction) source).getDescription());
        }
    }

    @Override // com.valsalia.sql.admin.ServerPanel
    protected void onTableChanged(int eventId, GetServerInterface source) {
        // The source is cast to ChildTransaction, and the event is ignored unless its connection
        // is the selected one. Both table lists are then rebuilt.
        ChildTransaction child = (ChildTransaction) source;
        if (child.getConnection() != getSelectedServer()) {
            return;
        }
        refreshOpenTables(child.getConnection());
        refreshPhysicalTables(child.getConnection());
    }

    @Override // com.valsalia.sql.admin.ServerPanel
    protected javax.swing.JLabel getTitleLabel() {
        return this.titleLabel;
    }

    /**
     * Builds the components, then sets every list and table to single selection, binds the list
     * models and attaches the popup menus. The server table stays empty until init.
     */
    public ConnectionPanel(AbstractServer serverInfo, ServerConnection serverRef) {
        super(serverInfo, serverRef);
        initComponents();
        this.serverTable.setSelectionMode(0);
        this.openTableList.setSelectionMode(0);
        this.physicalList.setSelectionMode(0);
        this.physicalTable.setSelectionMode(0);
        this.openTableList.setModel(this.openTableListModel);
        this.physicalList.setModel(this.physicalTableListModel);
        MenuUtil.addPopupMenu(this.serverTable, this.serverMenu);
        MenuUtil.addPopupMenu(this.openTableList, this.openTableMenu);
        MenuUtil.addPopupMenu(this.physicalList, this.physicalTableMenu);
        MenuUtil.addPopupMenu(this.physicalTable, this.recordMenu);
        // Mode 1 is JTable.AUTO_RESIZE_NEXT_COLUMN.
        this.serverTable.setAutoResizeMode(1);
    }

    /**
     * Resets every detail view: SQL text, both table lists, both data grids and the file labels.
     */
    private void clearDetails() {
        this.sqlArea.setText("");
        this.openTableListModel.clear();
        this.openTableData.setModel(new DefaultTableModel());
        this.physicalTableListModel.clear();
        this.physicalTable.setModel(new DefaultTableModel());
        this.filePathLabel.setText("");
        this.filePathLabel.setToolTipText("");
        this.fileSizeLabel.setText("");
    }

    /**
     * Rebuilds the table from a fresh ConnectionTransactionList and restores the old selection by
     * id, not by row. Sorting or added and removed connections can move a connection to another
     * row.
     */
    private void refreshServerTable() {
        int newSelection = this.serverTable.getSelectedRow();
        // Sentinel below any real id. With nothing selected it stays negative, and the early
        // return below then leaves the new table unselected.
        int selectedId = -10000000;
        if (newSelection >= 0) {
            selectedId = Integer.parseInt(this.serverTable.getValueAt(newSelection, this.panelModel.getIdColumn()).toString());
        }
        this.serverTable.getSelectionModel().removeListSelectionListener(this.serverSelectionListener);
        ConnectionTableModel model = new ConnectionTableModel(new ConnectionTransactionList(this.serverInfo), this.panelModel);
        this.serverSorter = new TableSorter(model);
        this.serverTable.setModel(this.serverSorter);
        this.serverSorter.setTableHeader(this.serverTable.getTableHeader());
        this.serverTable.getSelectionModel().addListSelectionListener(this.serverSelectionListener);
        TableColumns.autoSizeColumns(this.serverTable);
        // Finds the row that now holds the old id. If the id is gone, newSelection keeps the old
        // row index and the fallback below picks a nearby row.
        for (int i = 0; i < this.serverTable.getRowCount(); i++) {
            if (Integer.parseInt(this.serverTable.getValueAt(i, this.panelModel.getIdColumn()).toString()) == selectedId) {
                newSelection = i;
                break;
            }
        }
        // Details are cleared before the selection is restored. Adding the selection fires
        // serverSelectionListener, which fills the tabs again from the new row.
        clearDetails();
        if (this.serverTable.getRowCount() == 0 || selectedId < 0) {
            return;
        }
        // Example: row 4 of 5 was selected and its connection closed, leaving 4 rows. 4 is not
        // below 4, but 3 is, so row 3 is selected. If only 2 rows remain, neither test holds and
        // row 0 is selected.
        if (this.serverTable.getRowCount() > newSelection) {
            this.serverTable.addRowSelectionInterval(newSelection, newSelection);
        } else if (this.serverTable.getRowCount() > newSelection - 1) {
            this.serverTable.addRowSelectionInterval(newSelection - 1, newSelection - 1);
        } else if (this.serverTable.getRowCount() > 0) {
            this.serverTable.addRowSelectionInterval(0, 0);
        }
    }

    /**
     * Reads the id column of the selected view row and resolves it through serverInfo. It returns
     * null when no row is selected or the id has no transaction.
     */
    private Transaction getSelectedServer() {
        int listRow = this.serverTable.getSelectedRow();
        if (listRow < 0) {
            return null;
        }
        int id = Integer.parseInt(this.serverTable.getValueAt(listRow, this.panelModel.getIdColumn()).toString());
        return this.serverInfo.findTransaction(id);
    }

    /**
     * Fills all three tabs for the newly selected connection; losing the selection clears them.
     */
    private void onServerSelected() {
        Transaction child = getSelectedServer();
        if (child == null) {
            clearDetails();
            return;
        }
        this.sqlArea.setText(child.getDescription());
        refreshOpenTables(child);
        refreshPhysicalTables(child);
    }

    /**
     * Rebuilds the physical table list from child.getListeners() and resets the grid and file
     * labels. It keeps the old selection by text when that entry still exists, and by index
     * otherwise. Reselecting fires the listener, which reloads the grid.
     */
    private void refreshPhysicalTables(Transaction child) {
        int listRow = this.physicalList.getSelectedIndex();
        Object listSelectedValue = this.physicalList.getSelectedValue();
        this.physicalList.removeListSelectionListener(this.physicalTableSelectionListener);
        this.physicalTableListModel.clear();
        this.filePathLabel.setText("");
        this.filePathLabel.setToolTipText("");
        this.fileSizeLabel.setText("");
        this.physicalTable.setModel(new DefaultTableModel());
        Vector v = child.getListeners();
        for (int i = 0; i < v.size(); i++) {
            ResultHandle h = (ResultHandle) v.elementAt(i);
            // Display text is name(description); the same text is compared against the old
            // selected value.
            String name = h.getName() + "(" + h.getDescription() + ")";
            if (name.equals(listSelectedValue)) {
                listRow = i;
            }
            this.physicalTableListModel.addElement(name);
        }
        this.physicalList.addListSelectionListener(this.physicalTableSelectionListener);
        TableColumns.autoSizeColumns(this.physicalTable);
        // Nothing is reselected when the list is empty or nothing was selected before.
        if (v.size() == 0 || listRow < 0) {
            return;
        }
        // Same fallback as the server table: keep the index, else the one before it, else the
        // first entry.
        if (v.size() > listRow) {
            this.physicalList.setSelectedIndex(listRow);
        } else if (v.size() > listRow - 1) {
            this.physicalList.setSelectedIndex(listRow - 1);
        } else if (v.size() > 0) {
            this.physicalList.setSelectedIndex(0);
        }
    }

    /**
     * Rebuilds the open table list from child.getChildren() with the same selection rules as
     * refreshPhysicalTables. The data grid is reset and only reloaded when the reselection fires a
     * listener.
     */
    private void refreshOpenTables(Transaction child) {
        int listRow = this.openTableList.getSelectedIndex();
        Object listSelectedValue = this.openTableList.getSelectedValue();
        this.openTableList.removeListSelectionListener(this.openTableSelectionListener);
        this.openTableListModel.clear();
        this.openTableData.setModel(new DefaultTableModel());
        Vector v = child.getChildren();
        for (int i = 0; i < v.size(); i++) {
            ChildTransaction h = (ChildTransaction) v.elementAt(i);
            // Null catalog or schema parts are left out. For example, catalog null, schema s,
            // describe t and statement q give s.t(q).
            String name = (h.getCatalog() == null ? "" : h.getCatalog() + ".") + (h.getSchema() == null ? "" : h.getSchema() + ".") + h.describe() + "(" + h.getStatement() + ")";
            if (name.equals(listSelectedValue)) {
                listRow = i;
            }
            this.openTableListModel.addElement(name);
        }
        this.openTableList.addListSelectionListener(this.openTableSelectionListener);
        TableColumns.autoSizeColumns(this.openTableData);
        if (v.size() == 0 || listRow < 0) {
            return;
        }
        if (v.size() > listRow) {
            this.openTableList.setSelectedIndex(listRow);
        } else if (v.size() > listRow - 1) {
            this.openTableList.setSelectedIndex(listRow - 1);
        } else if (v.size() > 0) {
            this.openTableList.setSelectedIndex(0);
        }
    }

    @Override // com.valsalia.sql.admin.ServerPanel
    public void init() {
        super.init();
        refreshServerTable();
    }

    /**
     * Layout: the title on top, then a vertical split with the server table above and the tabs
     * below. The tabs are SQL text, open tables (list on the left, data grid in the centre) and
     * physical tables (list in a split, with a file header over a data grid).
     */
    private void initComponents() {
        this.dialog = new JDialog();
        this.serverMenu = new JPopupMenu();
        this.terminateItem = new JMenuItem();
        this.openTableMenu = new JPopupMenu();
        this.closeOpenTableItem = new JMenuItem();
        this.physicalTableMenu = new JPopupMenu();
        this.closePhysicalTableItem = new JMenuItem();
        this.recordMenu = new JPopupMenu();
        this.releaseLockItem = new JMenuItem();
        this.titleLabel = new JLabel();
        this.serverSplit = new JSplitPane();
        this.serverScroll = new JScrollPane();
        this.serverTable = new JTable();
        this.sqlPanel = new JPanel();
        this.tabs = new JTabbedPane();
        this.sqlArea = new JTextArea();
        this.openTablePanel = new JPanel();
        this.openTableDataScroll = new JScrollPane();
        this.openTableData = new JTable();
        this.openTableListScroll = new JScrollPane();
        this.openTableList = new JList<>();
        this.physicalTablePanel = new JPanel();
        this.physicalSplit = new JSplitPane();
        this.physicalListScroll = new JScrollPane();
        this.physicalList = new JList<>();
        this.physicalDetailPanel = new JPanel();
        this.physicalHeaderPanel = new JPanel();
        this.headerTitlePanel = new JPanel();
        this.filePathTitle = new JLabel();
        this.fileSizeTitle = new JLabel();
        this.headerValuePanel = new JPanel();
        this.filePathLabel = new JLabel();
        this.fileSizeLabel = new JLabel();
        this.physicalDataScroll = new JScrollPane();
        this.physicalTable = new JTable();
        this.terminateItem.setText("Terminate Conn");
        this.terminateItem.addActionListener(new ActionListener() {
            @Override // java.awt.event.ActionListener
            public void actionPerformed(ActionEvent e) {
                ConnectionPanel.this.onTerminateConnection(e);
            }
        });
        this.serverMenu.add(this.terminateItem);
        this.closeOpenTableItem.setText("Close Open Table");
        this.closeOpenTableItem.addActionListener(new ActionListener() {
            @Override // java.awt.event.ActionListener
            public void actionPerformed(ActionEvent e) {
                ConnectionPanel.this.onCloseOpenTable(e);
            }
        });
        this.openTableMenu.add(this.closeOpenTableItem);
        this.closePhysicalTableItem.setText("Close Physical Table");
        this.closePhysicalTableItem.addActionListener(new ActionListener() {
            @Override // java.awt.event.ActionListener
            public void actionPerformed(ActionEvent e) {
                ConnectionPanel.this.onClosePhysicalTable(e);
            }
        });
        this.physicalTableMenu.add(this.closePhysicalTableItem);
        this.releaseLockItem.setText("Release Select Record Lock");
        this.releaseLockItem.addActionListener(new ActionListener() {
            @Override // java.awt.event.ActionListener
            public void actionPerformed(ActionEvent e) {
                ConnectionPanel.this.onReleaseLock(e);
            }
        });
        this.recordMenu.add(this.releaseLockItem);
        setLayout(new BorderLayout());
        setBackground(new Color(214, 211, 206));
        this.titleLabel.setText("Server Connections");
        this.titleLabel.setVerticalTextPosition(1);
        add(this.titleLabel, "North");
        this.serverSplit.setDividerLocation(150);
        // Orientation 0 is JSplitPane.VERTICAL_SPLIT, so the 150 pixel divider sets the height of
        // the server table.
        this.serverSplit.setOrientation(0);
        this.serverScroll.setBorder(null);
        // Starts with the panel model's column names and no rows until refreshServerTable installs
        // the real model.
        this.serverTable.setModel(new DefaultTableModel(new Object[0][], this.panelModel.getColumnNames()));
        this.serverTable.setDoubleBuffered(true);
        this.serverTable.setShowHorizontalLines(false);
        this.serverScroll.setViewportView(this.serverTable);
        this.serverSplit.setLeftComponent(this.serverScroll);
        this.sqlPanel.setLayout(new BorderLayout());
        this.sqlArea.setEditable(false);
        this.tabs.addTab("Curr Conn SQL", this.sqlArea);
        this.openTablePanel.setLayout(new BorderLayout());
        this.openTableData.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        this.openTableDataScroll.setViewportView(this.openTableData);
        this.openTablePanel.add(this.openTableDataScroll, "Center");
        this.openTableListScroll.setPreferredSize(new Dimension(120, 4));
        this.openTableList.addListSelectionListener(new ListSelectionListener() {
            @Override // javax.swing.event.ListSelectionListener
            public void valueChanged(ListSelectionEvent e) {
                ConnectionPanel.this.onOpenTableSelected(e);
            }
        });
        this.openTableListScroll.setViewportView(this.openTableList);
        this.openTablePanel.add(this.openTableListScroll, "West");
        this.tabs.addTab("Conn Access Table", this.openTablePanel);
        this.physicalTablePanel.setLayout(new BorderLayout());
        this.physicalSplit.setDividerLocation(120);
        this.physicalSplit.setDividerSize(2);
        this.physicalListScroll.setViewportView(this.physicalList);
        this.physicalSplit.setLeftComponent(this.physicalListScroll);
        this.physicalDetailPanel.setLayout(new BorderLayout());
        this.physicalHeaderPanel.setLayout(new BorderLayout());
        this.physicalHeaderPanel.setPreferredSize(new Dimension(10, 45));
        this.headerTitlePanel.setLayout(new GridLayout(2, 0));
        this.filePathTitle.setText(" File absolute path ");
        this.headerTitlePanel.add(this.filePathTitle);
        this.fileSizeTitle.setText(" File size ");
        this.headerTitlePanel.add(this.fileSizeTitle);
        this.physicalHeaderPanel.add(this.headerTitlePanel, "West");
        this.headerValuePanel.setLayout(new GridLayout(2, 0));
        // The path label is opaque with a coloured background so it stands out from its title; its
        // tooltip repeats the full path.
        this.filePathLabel.setBackground(new Color(153, 255, 255));
        this.filePathLabel.setOpaque(true);
        this.filePathLabel.setRequestFocusEnabled(false);
        this.headerValuePanel.add(this.filePathLabel);
        this.fileSizeLabel.setOpaque(true);
        this.headerValuePanel.add(this.fileSizeLabel);
        this.physicalHeaderPanel.add(this.headerValuePanel, "Center");
        this.physicalDetailPanel.add(this.physicalHeaderPanel, "North");
        this.physicalTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        this.physicalDataScroll.setViewportView(this.physicalTable);
        this.physicalDetailPanel.add(this.physicalDataScroll, "Center");
        this.physicalSplit.setRightComponent(this.physicalDetailPanel);
        this.physicalTablePanel.add(this.physicalSplit, "Center");
        this.tabs.addTab("Conn Access Physical Table", this.physicalTablePanel);
        this.sqlPanel.add(this.tabs, "Center");
        this.serverSplit.setRightComponent(this.sqlPanel);
        add(this.serverSplit, "Center");
    }

    /**
     * Takes the selected row of the physical grid. If its last column holds a TextSource, it
     * resets that value and reloads the grid through onPhysicalTableSelected. Other values, or no
     * selected row, do nothing.
     */
    private void onReleaseLock(ActionEvent evt) {
        try {
            int listRow = this.physicalTable.getSelectedRow();
            if (listRow < 0) {
                return;
            }
            int columnCount = this.physicalTable.getColumnCount();
            Object fileData = this.physicalTable.getValueAt(listRow, columnCount - 1);
            if (!(fileData instanceof TextSource)) {
                return;
            }
            ((TextSource) fileData).reset();
            // Passing null is allowed because the handler only reads the current list and server
            // selection.
            onPhysicalTableSelected(null);
        } catch (Exception ex) {
            showException(ex);
        }
    }

    /**
     * Closes the ResultHandle at the selected list index. The index works because
     * refreshPhysicalTables adds one entry per listener in vector order. With no selection or no
     * server, only the grid is cleared.
     */
    private void onClosePhysicalTable(ActionEvent evt) {
        try {
            int listRow = this.physicalList.getSelectedIndex();
            Transaction child = getSelectedServer();
            if (listRow < 0 || child == null) {
                this.physicalTable.setModel(new DefaultTableModel());
            } else {
                ((ResultHandle) child.getListeners().elementAt(listRow)).close();
            }
        } catch (Exception ex) {
            showException(ex);
        }
    }

    /**
     * Calls cleanup on the child transaction at the selected list index; with no selection or no
     * server it only clears the data grid. The list is not rebuilt here.
     */
    private void onCloseOpenTable(ActionEvent evt) {
        int listRow = this.openTableList.getSelectedIndex();
        Transaction child = getSelectedServer();
        if (child == null || listRow < 0) {
            this.openTableData.setModel(new DefaultTableModel());
            return;
        }
        try {
            ChildTransaction hand = (ChildTransaction) child.getChildren().elementAt(listRow);
            hand.cleanup();
        } catch (Exception ex) {
            showException(ex);
        }
    }

    /**
     * Shows the selected child transaction's result set as a sortable grid. The chain is
     * Recordset, then RecordsetTableModel, then TableSorter, whose header hook enables clicking a
     * column to sort.
     */
    private void onOpenTableSelected(ListSelectionEvent evt) {
        int listRow = this.openTableList.getSelectedIndex();
        Transaction child = getSelectedServer();
        if (child == null || listRow < 0) {
            this.openTableData.setModel(new DefaultTableModel());
            return;
        }
        try {
            ChildTransaction hand = (ChildTransaction) child.getChildren().elementAt(listRow);
            Recordset model = new Recordset(hand.getResultSet());
            RecordsetTableModel tableModel = new RecordsetTableModel(model);
            TableSorter sorter = new TableSorter(tableModel);
            this.openTableData.setModel(sorter);
            sorter.setTableHeader(this.openTableData.getTableHeader());
            TableColumns.autoSizeColumns(this.openTableData);
        } catch (Exception ex) {
            showException(ex);
        }
    }

    /**
     * Loads the selected ResultHandle's result set into the physical grid. It then shows the
     * executor's path in the label and tooltip and its getLength value in the second label.
     * Losing either selection clears every detail view, not only this tab.
     */
    private void onPhysicalTableSelected(ListSelectionEvent evt) {
        int listRow = this.physicalList.getSelectedIndex();
        Transaction server = getSelectedServer();
        if (server == null || listRow < 0) {
            clearDetails();
            return;
        }
        try {
            // An empty listener vector leaves the current views as they are instead of indexing
            // into it.
            if (server.getListeners().size() == 0) {
                return;
            }
            ResultHandle hand = (ResultHandle) server.getListeners().elementAt(listRow);
            Recordset model = new Recordset(hand.getResultSet());
            RecordsetTableModel tableModel = new RecordsetTableModel(model);
            TableSorter sorter = new TableSorter(tableModel);
            this.physicalTable.setModel(sorter);
            sorter.setTableHeader(this.physicalTable.getTableHeader());
            TableColumns.autoSizeColumns(this.physicalTable);
            AbstractFile fi = hand.getExecutor();
            this.filePathLabel.setText(fi.getPath());
            this.filePathLabel.setToolTipText(fi.getPath());
            this.fileSizeLabel.setText(fi.getLength() + "");
        } catch (Exception ex) {
            showException(ex);
        }
    }

    /**
     * When serverRef is connected, the panel broadcasts event 201 with the server id and the
     * selected connection id, and that connection is not closed here. Otherwise it closes the
     * selected transaction directly. Any failure is shown through showException.
     */
    private void onTerminateConnection(ActionEvent evt) {
        Transaction server = getSelectedServer();
        if (server == null) {
            return;
        }
        try {
            if (this.serverRef.isConnected()) {
                this.serverRef.broadcastIds(201, new int[]{this.serverInfo.getId(), server.getId()});
            } else {
                server.close();
            }
        } catch (Exception ex) {
            showException(ex);
        }
    }
}

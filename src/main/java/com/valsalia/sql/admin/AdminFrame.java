/*
 * A Swing admin window for one selected connection. A split pane shows a list of panel titles on
 * the left and the chosen panel on the right, and two menus list every configured service, one by
 * name and one by database path. The constructor builds the widgets and fills both menus; setInfo
 * then stores the connection, sets the title and binds the list to a ServerPanelManager. Server
 * events reach doTransaction, which switches menu icons between running and stopped and passes the
 * event on only when it belongs to this frame's connection. Picking a menu entry focuses the
 * window already open for that service, or else opens a new AdminFrame for it.
 */
package com.valsalia.sql.admin;

import com.valsalia.msg.ConnectionInfo;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.server.AbstractServer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AdminFrame extends com.valsalia.msg.admin.AdminFrame {

	private JMenuItem aboutItem;

	/**
	 * close menu item
	 */
	private JMenuItem closeItem;

	/**
	 * new connection menu item
	 */
	private JMenuItem newConnectionItem;

	/**
	 * Stays null until setInfo runs; doTransaction and ServerPanelManager.getServerInfo both read
	 * it to know which connection this frame shows.
	 */
	private ConnectionInfo selectedInfo = null;

	/**
	 * A single listener instance is kept so that bindList can remove and re-add the same object,
	 * and a repeated setInfo never registers it twice.
	 */
	private ListSelectionListener selectionListener = new ListSelectionListener() {


		@Override
		public void valueChanged(ListSelectionEvent e) {
			onSelectionChanged(e);
		}

	};

	private JMenu helpMenu;
	private JList serverList;
	private JMenuBar menuBar;

	/**
	 * the panel to draw on right
	 */
	private JPanel detailPanel;

	/**
	 * scroller to display server list panel (the listbox contains several
	 * titles)
	 */
	private JScrollPane listScroll;


	/**
	 * the separator line of menu item
	 */
	private JSeparator menuSeparator;

	/**
	 * parent of scroller and detail panel
	 */
	private JSplitPane splitPane;

	/**
	 * menu items use name
	 */
	private JMenu nameListMenu;

	/**
	 * website menu item
	 */
	private JMenuItem websiteItem;

	/**
	 * file menu
	 */
	private JMenu fileMenu;

	/**
	 * menu items use url
	 */
	private JMenu urlListMenu;

	/**
	 * Created lazily by bindList, so it is null until setInfo is called; until then doTransaction
	 * forwards nothing.
	 */
	public ServerPanelManager panelManager = null;

	/**
	 * 初始化 菜单 的子项目
	 */
	private void addMenuItems() {
		// Each service adds one entry to each menu, so both menus list the same services in the
		// same order.
		for (int i = 0; i < getServerManager().getServiceCount(); i++) {
			ConnectionInfo sf = getServerManager().getServiceAt(i);
			nameListMenu.add(createMenuItem(sf, true));
			urlListMenu.add(createMenuItem(sf, false));
		}

	}

	/**
	 * A true flag searches the name menu and a false flag the URL menu. The result is the first
	 * item whose text matches exactly, or null; with duplicate texts only the first is found. The
	 * cast holds because these menus only ever receive items from createMenuItem.
	 */
	private JMenuItem findMenuItem(String text, boolean flag) {
		JMenu menu = flag ? nameListMenu : urlListMenu;
		JMenuItem aimItem = null;
		for (int i = 0; i < menu.getMenuComponentCount(); i++) {
			if (((JMenuItem) menu.getMenuComponent(i)).getText().equals(text)) {
				aimItem = ( (JMenuItem) menu.getMenuComponent(i));
				break;
			}
		}
		return aimItem;

	}

	private JMenuItem createMenuItem(ConnectionInfo instance,
									 boolean byName) {
		JMenuItem item = new JMenuItem();
		// The item's text is its key: findMenuItem and onMenuItemSelected match on it later to
		// find the item or its service.
		item.setText(byName ? instance.getName() : instance.getDatabasePath());
		// The icon shows the running state at creation time, and doTransaction changes it
		// afterwards. The cast assumes every service is a ServerConnection.
		item.setIcon(getServerManager().isServiceRunning((ServerConnection) instance) ?
					 ServerPanelManager.runSmallIcon :
					 ServerPanelManager.stopSmallIcon);
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onMenuItemSelected(e);
			}
		});
		return item;
	}

	/**
	 * 在菜单上，选择一个主机
	 * @param e ActionEvent
	 */
	private void onMenuItemSelected(ActionEvent e) {
		JMenuItem item = (JMenuItem) e.getSource();
		String usingName = item.getText();
		// Items in the URL menu have that menu's popup as their parent, so the parent tells which
		// text was used: URL text resolves through requireService and name text through
		// findServiceByName.
		ConnectionInfo instance =
				item.getParent() == urlListMenu.getPopupMenu() ?
				getServerManager().requireService(usingName) :
				getServerManager().findServiceByName(usingName);
		if (instance == null) {
			return;
		}
		if (findWindow(instance) != null) {
			findWindow(instance).requestFocus();
			return;
		}
		AdminFrame f = new AdminFrame(getServerManager());
		// The new window sits 10 pixels down and right of this one at 780 by 580; for example,
		// this frame at (100, 50) opens the new one at (110, 60).
		f.setBounds(getLocation().x + 10, getLocation().y + 10, 780, 580);
		// setInfo must follow construction, because it is what creates the panel manager and binds
		// the list.
		f.setInfo(instance);
		f.setVisible(true);

	}

	/**
	 * 当连接信息增加或删除时，更新菜单
	 *
	 * @param status int
	 * @param sf ConnectionInfo
	 */
	@Override
	public void onServiceConfigChanged(int status, ConnectionInfo sf) {
		// Status 1 adds an entry to both menus, status 2 removes the entries whose text matches
		// the service's name and path, and any other status is ignored.
		if (status == 1) { //添加一项
			nameListMenu.add(createMenuItem(sf, true));
			urlListMenu.add(createMenuItem(sf, false));
		}
		else if (status == 2) {
			// Each menu is searched on its own, and a missing item is skipped without error.
			JMenuItem itemName = findMenuItem(sf.getName(),
					true);
			if (itemName != null) {
				nameListMenu.remove(itemName);
			}
			JMenuItem itemUrl = findMenuItem(sf.getDatabasePath(),
					false);
			if (itemUrl != null) {
				urlListMenu.remove(itemUrl);
			}
		}
	}

	/**
	 * 把事件分发在AdminFrame，和分发在ServerPanelManager
	 * @param code int
	 * @param value GetServerInterface
	 */
	@Override
	public void doTransaction(int code, GetServerInterface value) throws
			SQLException {
		// Codes 100 and -100 set the running icon, and 101 and -101 the stopped icon, in both
		// menus; formatLogLine logs 100 as a server start and 101 as a stop. These cases cast
		// value to ServerConnection.
		switch (code) {
			case 100:
			case -100:
				ServerConnection instance = (ServerConnection)
										   value;
				JMenuItem name = findMenuItem(instance.getName(),
						true);
				if (name != null) {
					name.setIcon(ServerPanelManager.runSmallIcon);
				}
				name = findMenuItem(instance.getDatabasePath(), false);
				if (name != null) {
					name.setIcon(ServerPanelManager.runSmallIcon);
				}
				break;
			case 101:
			case -101:
				instance = (ServerConnection)value;
				name = findMenuItem(instance.getName(),
						true);
				if (name != null) {
					name.setIcon(ServerPanelManager.stopSmallIcon);
				}
				name = findMenuItem(instance.getDatabasePath(), false);
				if (name != null) {
					name.setIcon(ServerPanelManager.stopSmallIcon);
				}
				break;
		}
		// Every code is forwarded here, including the four above, after the icons have been
		// updated.
		if (panelManager != null) {

			// The event's own connection is compared with this frame's, so each frame's panels see
			// only events for the connection they display.
			ConnectionInfo instance2 = value.getServer();
			//只处理自己已经连接的server
			if (instance2.equals(this.getSelectedInfo())) {
				panelManager.dispatchEvent(code, value);
			}
		}
	}

	/**
	 * Nothing extra happens here; the DISPOSE_ON_CLOSE setting in jbInit disposes the window.
	 */
	@Override
	protected void onClose(WindowEvent e) {
	}

	/**
	 * The listener is detached while the model and renderer are swapped, so selection changes
	 * during rebinding do not reach onSelectionChanged. An existing panel manager is reused, so a
	 * second setInfo keeps the old panels.
	 */
	private void bindList() {
		serverList.removeListSelectionListener(selectionListener);
		if (panelManager == null) {
			panelManager = new ServerPanelManager(this);
		}
		serverList.setModel(panelManager.getListModel());
		serverList.setCellRenderer(panelManager.getRenderer());
		serverList.addListSelectionListener(selectionListener);

	}

	public ConnectionInfo getSelectedInfo() {
		return selectedInfo;
	}

	/**
	 * @param instance ConnectionInfo
	 */
	public void setInfo(ConnectionInfo instance) {
		selectedInfo = instance;
		this.setTitle(instance.getName() + ": " + instance.getDatabasePath());
		bindList();
	}

	/**
	 *
	 * @param e ListSelectionEvent
	 */
	private void onSelectionChanged(ListSelectionEvent e) {
		// The index is -1 when nothing is selected, which leaves the right side unchanged;
		// otherwise it maps directly to the panel slot in ServerPanelManager.
		int x = serverList.getSelectedIndex();
		if (x >= 0) {
			ServerPanel p = panelManager.getPanel(x);
			splitPane.setRightComponent(p);
			// The divider moves to 180 on every selection, unlike the 150 set at startup.
			splitPane.setDividerLocation(180);
		}

	}

	/**
	 * @param manager AbstractServer
	 */
	public AdminFrame(AbstractServer manager) {
		// The order matters: addMenuItems fills nameListMenu and urlListMenu, which only exist
		// after jbInit has created them.
		super(manager);
		jbInit();
		addMenuItems();
	}

	private void jbInit() {
		splitPane = new JSplitPane();
		listScroll = new JScrollPane();
		serverList = new JList();
		detailPanel = new JPanel();
		menuBar = new JMenuBar();
		fileMenu = new JMenu();
		newConnectionItem = new JMenuItem();
		menuSeparator = new JSeparator();
		closeItem = new JMenuItem();
		nameListMenu = new JMenu();
		urlListMenu = new JMenu();
		helpMenu = new JMenu();
		websiteItem = new JMenuItem();
		aboutItem = new JMenuItem();

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setBackground(new Color(214, 211, 206));
		splitPane.setBackground(new Color(214, 211, 206));
		splitPane.setDividerLocation(150);
		splitPane.setDividerSize(2);
		listScroll.setMinimumSize(new Dimension(150, 24));
		listScroll.setPreferredSize(new Dimension(180, 132));
		// A range may be selected, but onSelectionChanged reads getSelectedIndex, which gives the
		// lowest selected index.
		serverList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		listScroll.setViewportView(serverList);
		splitPane.setLeftComponent(listScroll);

		detailPanel.setBackground(new Color(214, 211, 206));
		splitPane.setRightComponent(detailPanel);

		getContentPane().add(splitPane, java.awt.BorderLayout.CENTER);

		menuBar.setBackground(new Color(214, 211, 206));
		menuBar.setBorder(null);
		menuBar.setBorderPainted(false);
		fileMenu.setText("File");
		fileMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onFileMenu(e);
			}
		});

		newConnectionItem.setText("New Instance Connection...");
		newConnectionItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openNewInstance(e);
			}
		});

		fileMenu.add(newConnectionItem);

		fileMenu.add(menuSeparator);

		closeItem.setText("Close");
		closeItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onCloseMenu(e);
			}

		});
		fileMenu.add(closeItem);

		menuBar.add(fileMenu);

		nameListMenu.setText("Name List");
		menuBar.add(nameListMenu);

		urlListMenu.setText("URL List");
		menuBar.add(urlListMenu);

		helpMenu.setText("Help");

		websiteItem.setText("Launch sample.example website");
		websiteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openWebsite(e);
			}

		});
		helpMenu.add(websiteItem);

		aboutItem.setText("About");
		aboutItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showAbout(e);
			}
		});
		helpMenu.add(aboutItem);

		menuBar.add(helpMenu);

		setJMenuBar(menuBar);

		pack();
	}

	private void showAbout(ActionEvent e) {
		JOptionPane.showMessageDialog(this,
									  "Welcome to Sample Database Admin V1.2",
									  "WELCOME",
									  JOptionPane.INFORMATION_MESSAGE);
	}

	private void openWebsite(ActionEvent e) {
	}

	/**
	 * The Close item hides the window and then calls the inherited handleWindowClosed with no
	 * event.
	 */
	private void onCloseMenu(ActionEvent e) {
		setVisible(false);
		handleWindowClosed(null);
	}

	/**
	 * open another admin frame
	 *
	 */
	private void openNewInstance(ActionEvent e) {
		// The server manager's handlers are scanned for the first Admin. If one is found it is
		// focused; otherwise a new Admin is created and shown. The cast assumes Admin is a
		// com.valsalia.msg.admin.AdminFrame.
		com.valsalia.msg.admin.AdminFrame f = null;
		for (int i = 0; i < getServerManager().getHandlers().size(); i++) {
			if (getServerManager().getHandlers().elementAt(i) instanceof Admin) {
				f = (com.valsalia.msg.admin.AdminFrame) getServerManager().getHandlers().
					   elementAt(i);
				break;
			}
		}
		if (f == null) {
			try {
				// If the constructor throws, the error is shown and no window is
				// opened.
				f = new Admin();
			}
			catch (SQLException ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",
											  JOptionPane.ERROR_MESSAGE);
				return;
			}
			f.setVisible(true);
		}
		// Focus is requested for both the window that was found and the one just created.
		f.requestFocus();
	}

	private void onFileMenu(ActionEvent e) {

	}

}

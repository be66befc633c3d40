/*
 * Keeps the list of panel titles and the four panels for one AdminFrame. Slot 0, the information
 * panel, is always listed; the other three titles are added when the connection is running and
 * removed when it stops. dispatchEvent updates the list first and then forwards the event to every
 * panel that has been built. getPanel returns the panel for a list row with its title and icon
 * set. The icons and the renderer are static, so they are shared by all managers.
 */
package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.swing.util.IconProvider;
import com.valsalia.swing.util.ImageFunc;
import com.valsalia.swing.util.ListIconRenderer;

import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class ServerPanelManager {

	private DefaultListModel items = new DefaultListModel();
	AdminFrame owner = null;
	/**
	 * Four fixed slots whose indices match the list rows and the positions in tabTitles and
	 * tabIcons.
	 */
	private ServerPanel[] panels = new ServerPanel[4];
	private static ImageIcon infoIcon =
			ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_info.gif");
	private static ImageIcon ctrlIcon =
			ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_ctrl.gif");
	private static ImageIcon connIcon =
			ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_conn.gif");
	private static ImageIcon cataIcon = ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_cata.gif");


	protected static ImageIcon runIcon = ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_run.gif");
	protected static ImageIcon stopIcon = ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_stop.gif");
	protected static ImageIcon lockIcon = ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_lockicon.gif");
	protected static ImageIcon accessIcon = ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_accessicon.gif");
	protected static ImageIcon connectionIcon = ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_connicon.gif");
	protected static ImageIcon runSmallIcon = ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_runicon.gif");
	protected static ImageIcon stopSmallIcon = ImageFunc.GetImageFromFile(
			"/com/valsalia/sql/admin/server_stopicon.gif");


	private final static String infoTitle = "Server Information";
	private final static String controlTitle = "Server Control";
	private final static String connectionsTitle = "Server Conections";
	private final static String catalogsTitle = "Server Catalogs";
	/**
	 * The order (information, connections, control, catalogs) matches slots 0 to 3 and the order
	 * in which addExtraItems adds titles; slot 3 holds a SqlExecutePanel.
	 */
	private final static String[] tabTitles = {infoTitle,
									  connectionsTitle, controlTitle,
									  catalogsTitle};
	private static ImageIcon[] tabIcons = {infoIcon, connIcon, ctrlIcon,
											   cataIcon};

	/**
	 * Static, so one renderer is created on the first getRenderer call and shared by every frame.
	 */
	private static ListIconRenderer cellRenderer = null;

	public DefaultListModel getListModel() {
		return items;

	}

	public ServerPanelManager(AdminFrame parent) {
		this.owner = parent;
		items.addElement(infoTitle);

		// getServerInfo reads the owner's selected connection, which setInfo stores before it
		// calls bindList and so before this constructor runs.
		panels[0] = new ServerStatusPanel(parent.getServerManager(),
										  getServerInfo());
		panels[0].init();
		panels[0].setFrame(parent);

		// The other three panels are built with their titles, when the server is running here
		// or on its first start event.
		if (isSessionAvailable()) {
			addExtraItems();
		}
	}

	private void addExtraItems() {
		synchronized (items) {
			// Titles are added only when the list holds exactly one, so a repeated start event
			// adds no duplicates.
			if (items.getSize() == 1) {
				items.addElement(connectionsTitle);
				items.addElement(controlTitle);
				items.addElement(catalogsTitle);
			}
		}
		// The extra panels are built once; removeExtraItems removes only titles, so a restart
		// reuses the same panels.
		if (panels[1] == null) {
			panels[1] = new ConnectionPanel(owner.getServerManager(),
										getServerInfo());
			panels[2] = new ServerControlPanel(owner.getServerManager(),
												  getServerInfo());
			panels[3] = new SqlExecutePanel(owner.getServerManager(),
					getServerInfo());
			for (int i = 1; i < panels.length; i++) {
				panels[i].init();
				panels[i].setFrame(owner);
			}
		}

	}

	private void removeExtraItems() {
		synchronized (items) {
			// Titles are removed only when all four are listed.
			if (items.getSize() == 4) {
				items.removeElement(connectionsTitle);
				items.removeElement(controlTitle);
				items.removeElement(catalogsTitle);
			}

		}
	}

	public void dispatchEvent(int code, GetServerInterface value) throws
			SQLException {

		switch (code) {
			case 100:
			case -100:
				addExtraItems();
			    break;
			case 101:
			case -101:
				removeExtraItems();
				break;
		}

		// Every built panel receives every event, including panels whose titles are currently
		// hidden.
		for (int i = 0; i < panels.length; i++) {
			if (panels[i] != null) {
				panels[i].doTransaction(code, value);
			}
		}
	}

	public ServerPanel getPanel(int index) {
		// The index comes from the list selection; a listed title always has its panel built.
		ServerPanel panel = panels[index];
		// The title and icon are set again each time a panel is fetched.
		panel.setTitle(tabTitles[index]);
		panel.setTitleIcon(tabIcons[index]);
		panels[index] = panel;
		return panel;
	}

	public ServerConnection getServerInfo() {
		try {
			// Any exception, such as one caused by a null selected connection, makes the method
			// return null.
			return owner.getServerManager().getServiceByName(
					owner.getSelectedInfo().getName());
		}
		catch (Exception ex) {
		}
		return null;
	}

	public ListIconRenderer getRenderer() {
		if (cellRenderer == null) {
			cellRenderer = new ListIconRenderer(new IconProvider() {
				@Override
				public ImageIcon getIcon(JList list,
												 Object value, int index,
												 boolean isSelected,
												 boolean cellHasFocus) {
					try {
						// The icon is chosen by row index; rows past the fourth get no icon.
						return tabIcons[index];
					}
					catch (ArrayIndexOutOfBoundsException ex) {
						return null;
					}

				}
			});
		}
		return cellRenderer;

	}

	public boolean isSessionAvailable() {
		if (owner == null) {
			return false;
		}

		// Returns false when there is no owner; otherwise it asks the server manager whether this
		// frame's connection is running.
		return owner.getServerManager().isServiceRunning(getServerInfo());
	}

	/**
	 * Calls release on each built panel; ServerPanel.release does nothing unless a subclass
	 * overrides it.
	 */
	public void releasePanels() {
		for (int i = 0; i < panels.length; i++) {
			ServerPanel  p= panels[i];
			if (p == null) {
				continue;
			}
			p.release();
		}
	}
}

/*
 * An abstract base for the panels shown on the right of the admin frame. It holds the server
 * manager, the connection and a table model built from the manager's factory. doTransaction routes
 * event codes to overridable hooks that do nothing by default, and subclasses supply the title
 * label that setTitle and setTitleIcon update.
 */
package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.TransactionCodes;
import com.valsalia.msg.admin.AdminDataSource;
import com.valsalia.msg.admin.ConnectionTableSource;
import com.valsalia.msg.server.AbstractServer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class ServerPanel extends JPanel implements TransactionCodes{
	protected AbstractServer serverRef;
	protected ServerConnection serverInfo = null;
	/**
	 * Stays null until setFrame is called; showException shows a dialog only once it is set.
	 */
	JFrame frame = null;


	protected ConnectionTableSource panelModel;
	protected ServerPanel(AbstractServer serverManager, ServerConnection
							 info) {
		serverRef = serverManager;
		serverInfo = info;
		panelModel = new AdminDataSource(serverManager.getFactory());
	}

	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	protected void showException(Exception ex) {
		// The stack trace is always printed, but a dialog appears only when a frame has been
		// given.
		ex.printStackTrace();
		if (frame != null) {
			ExceptionDialog dlg = new ExceptionDialog(frame, true, ex);
			dlg.setVisible(true);
		}

	}

	public void init() {

	}
	public void release() {

	}

	protected void onConnectionChanged(int code, GetServerInterface value) {

	}

	protected void onSqlExecuted(int code, GetServerInterface value) {

	}

	protected void onTableChanged(int code, GetServerInterface value) {

	}

	protected void onMiscEvent(int code, GetServerInterface value) {

	}

	protected void onServerChanged(int code, GetServerInterface value) {

	}

	// routes server, connection, sql and table events to their handlers
	@Override
	public void doTransaction(int code, GetServerInterface value) {
		// Codes not listed, such as 999, fall to default; onMiscEvent is not reached from this
		// switch.
		switch (code) {
			case 200:
			case 201:
				onConnectionChanged(code, value);
				break;
			case 202:
			case 203:
				onSqlExecuted(code, value);
				break;
			case 300:
			case 301:
				onTableChanged(code, value);
				break;
			case 100:
			case 101:
			case -100:
			case -101:
				onServerChanged(code, value);
				break;
			default:
				break;
		}
	}


	private void reset() {
	}

	protected abstract JLabel getTitleLabel();

	/**
	 * getTitleLabel must return a non-null label, or both setters fail.
	 */
	public void setTitle(String title) {
		getTitleLabel().setText(title);
	}

	public void setTitleIcon(ImageIcon tabIcon) {
		getTitleLabel().setIcon(tabIcon);
	}

}

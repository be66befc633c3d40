package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.server.AbstractServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.sql.SQLException;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * "Server Information": the service's name, url, database, state and connection count,
 * refreshed on every server and connection event.
 */
public class ServerStatusPanel extends ServerPanel {

	private JLabel titleLabel = new JLabel();
	private JTable infoTable = new JTable();

	public ServerStatusPanel(AbstractServer serverManager, ServerConnection info) {
		super(serverManager, info);
		setLayout(new BorderLayout());
		setBackground(new Color(214, 211, 206));
		titleLabel.setText("Server Information");
		add(titleLabel, BorderLayout.NORTH);
		infoTable.setShowHorizontalLines(false);
		add(new JScrollPane(infoTable), BorderLayout.CENTER);
	}

	@Override
	public void init() {
		refresh();
	}

	private void refresh() {
		DefaultTableModel model = new DefaultTableModel(new Object[0][],
				new String[] { "Item", "Value" }) {
			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		if (serverInfo != null) {
			String state;
			try {
				state = serverInfo.getStateName();
			} catch (SQLException e) {
				state = e.toString();
			}
			model.addRow(new Object[] { "Name", serverInfo.getName() });
			model.addRow(new Object[] { "URL", serverInfo.getUrl() });
			model.addRow(new Object[] { "Database", serverInfo.getDatabasePath() });
			model.addRow(new Object[] { "Embedded", Boolean.valueOf(serverInfo.isUsable()) });
			model.addRow(new Object[] { "State", state });
			model.addRow(new Object[] { "Connections",
					Integer.valueOf(serverInfo.getTransactionIds().length) });
			model.addRow(new Object[] { "Auto Run", Boolean.valueOf(serverInfo.isAutoStart()) });
			model.addRow(new Object[] { "Log To",
					serverInfo.isLogging() ? serverInfo.getLogFile() : "" });
		}
		infoTable.setModel(model);
	}

	@Override
	protected void onServerChanged(int code, GetServerInterface value) {
		refresh();
	}

	@Override
	protected void onConnectionChanged(int code, GetServerInterface value) {
		refresh();
	}

	@Override
	protected JLabel getTitleLabel() {
		return titleLabel;
	}
}

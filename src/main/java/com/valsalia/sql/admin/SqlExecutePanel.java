package com.valsalia.sql.admin;

import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.server.AbstractServer;
import com.valsalia.swing.table.Recordset;
import com.valsalia.swing.table.RecordsetTableModel;
import com.valsalia.swing.util.TableColumns;
import com.valsalia.swing.util.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * "Server Catalogs": lists the tables of the service's database and runs SQL typed in against it,
 * through a connection to the service's url.
 */
public class SqlExecutePanel extends ServerPanel {

	private JLabel titleLabel = new JLabel();
	private JTextArea sqlArea = new JTextArea();
	private JTable resultTable = new JTable();

	public SqlExecutePanel(AbstractServer serverManager, ServerConnection info) {
		super(serverManager, info);
		setLayout(new BorderLayout());
		setBackground(new Color(214, 211, 206));
		titleLabel.setText("Server Catalogs");
		add(titleLabel, BorderLayout.NORTH);
		JPanel top = new JPanel(new BorderLayout());
		JScrollPane sqlScroll = new JScrollPane(sqlArea);
		sqlScroll.setPreferredSize(new Dimension(10, 80));
		top.add(sqlScroll, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton tablesButton = new JButton("List Tables");
		tablesButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listTables();
			}
		});
		buttons.add(tablesButton);
		JButton executeButton = new JButton("Execute SQL");
		executeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				execute(sqlArea.getText().trim());
			}
		});
		buttons.add(executeButton);
		top.add(buttons, BorderLayout.SOUTH);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top,
				new JScrollPane(resultTable));
		split.setDividerLocation(120);
		add(split, BorderLayout.CENTER);
	}

	private void showResult(ResultSet rs) throws SQLException {
		RecordsetTableModel tableModel = new RecordsetTableModel(new Recordset(rs));
		TableSorter sorter = new TableSorter(tableModel);
		resultTable.setModel(sorter);
		sorter.setTableHeader(resultTable.getTableHeader());
		TableColumns.autoSizeColumns(resultTable);
	}

	private void listTables() {
		try (Connection con = DriverManager.getConnection(serverInfo.getUrl())) {
			showResult(con.getMetaData().getTables(null, null, "%", null));
		} catch (Exception ex) {
			showException(ex);
		}
	}

	private void execute(String sql) {
		if (sql.length() == 0) {
			return;
		}
		try (Connection con = DriverManager.getConnection(serverInfo.getUrl());
				Statement stmt = con.createStatement()) {
			if (stmt.execute(sql)) {
				showResult(stmt.getResultSet());
			} else {
				sqlArea.append("\n-- " + stmt.getUpdateCount() + " row(s)");
			}
		} catch (Exception ex) {
			showException(ex);
		}
	}

	@Override
	protected JLabel getTitleLabel() {
		return titleLabel;
	}
}

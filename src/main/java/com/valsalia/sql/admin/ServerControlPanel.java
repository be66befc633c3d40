package com.valsalia.sql.admin;

import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.ServerConnection;
import com.valsalia.msg.server.AbstractServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * "Server Control": starts or stops the service (through the server, so a remote one is told).
 */
public class ServerControlPanel extends ServerPanel {

	private JLabel titleLabel = new JLabel();
	private JLabel stateLabel = new JLabel();
	private JButton startStopButton = new JButton();

	public ServerControlPanel(AbstractServer serverManager, ServerConnection info) {
		super(serverManager, info);
		setLayout(new BorderLayout());
		setBackground(new Color(214, 211, 206));
		titleLabel.setText("Server Control");
		add(titleLabel, BorderLayout.NORTH);
		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
		controls.add(stateLabel);
		startStopButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onStartStop();
			}
		});
		controls.add(startStopButton);
		add(controls, BorderLayout.CENTER);
	}

	@Override
	public void init() {
		refresh();
	}

	private void refresh() {
		boolean running = serverRef.isServiceRunning(serverInfo);
		stateLabel.setText(running ? "Running" : "Stopped");
		stateLabel.setIcon(running ? ServerPanelManager.runIcon : ServerPanelManager.stopIcon);
		startStopButton.setText(running ? "Stop Server" : "Start Server");
		// An embedded service runs as long as the server does.
		startStopButton.setEnabled(serverInfo != null && !serverInfo.isUsable());
	}

	private void onStartStop() {
		try {
			serverRef.startOrStopService(serverInfo, serverRef.isServiceRunning(serverInfo));
		} catch (Exception ex) {
			showException(ex);
		}
	}

	@Override
	protected void onServerChanged(int code, GetServerInterface value) {
		refresh();
	}

	@Override
	protected JLabel getTitleLabel() {
		return titleLabel;
	}
}

package com.valsalia.sql.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an exception: its message on top and the full trace (every chained SQLException) below.
 */
public class ExceptionDialog extends JDialog {

	private JTextArea traceArea = new JTextArea();

	public ExceptionDialog(JFrame parent, boolean modal, Exception ex) {
		super(parent, modal);
		setTitle("ERROR");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(" " + ex), BorderLayout.NORTH);
		traceArea.setEditable(false);
		traceArea.setText(AdminUtil.getStackTraceText(ex));
		JScrollPane scroll = new JScrollPane(traceArea);
		scroll.setPreferredSize(new Dimension(560, 260));
		getContentPane().add(scroll, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(okButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}
}

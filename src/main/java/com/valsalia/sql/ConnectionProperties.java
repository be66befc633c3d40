package com.valsalia.sql;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Per-connection properties: the options the connection's tables and their columns take, and the
 * formats SELECT ... INTO OUTFILE writes numbers, dates, times and timestamps with (CSV and XML;
 * a null pattern keeps the exporter's default).
 */
public class ConnectionProperties {
	public final TableOptions tableOptions = new TableOptions();
	public final ColumnDefinition columnOptions = new ColumnDefinition();

	protected String numberFormat;
	protected DecimalFormatSymbols decimalSymbols;
	protected String dateFormat;
	protected String timeFormat;
	protected String timestampFormat;
	protected Locale locale;
}

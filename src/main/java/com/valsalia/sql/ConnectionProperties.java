package com.valsalia.sql;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;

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

	/**
	 * Takes the export formats from the connection properties of the same names; locale is a
	 * language tag (en-US) and also gives the decimal symbols.
	 */
	public void load(Properties properties) {
		numberFormat = properties.getProperty("numberFormat", numberFormat);
		dateFormat = properties.getProperty("dateFormat", dateFormat);
		timeFormat = properties.getProperty("timeFormat", timeFormat);
		timestampFormat = properties.getProperty("timestampFormat", timestampFormat);
		String tag = properties.getProperty("locale");
		if (tag != null) {
			locale = Locale.forLanguageTag(tag);
			decimalSymbols = DecimalFormatSymbols.getInstance(locale);
		}
	}
}

package com.valsalia.sql;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.IntHashtable;
import java.sql.SQLException;

/** A parameter combination in a transaction statement. */
class TransactionOptions {
	/** Transaction access mode, or {@code null} when not given. */
	Boolean readOnly = null;

	/** Transaction isolation level, or the default marker when not given. */
	int isolationLevel = -80298029;

	/**
	 * Rejects a second value for the same option key, so each SET TRANSACTION property may appear
	 * once.
	 */
	protected static void setOption(IntHashtable options, int option,
			Object value) throws SQLException {
		if (options.containsKey(option))
			throw DriverRegistry
					.newSqlException(
							"Syntax Error: SET TRANSACTION "
									+ optionName(option)
									+ "properity more than one time.",
							270336);
		options.put(option, value);
	}

	private static String optionName(int option) {
		switch (option) {
		case 144:
			return "transaction access mode";
		// These keys name the isolation level (137 is the one SqlReducer's rules 112-115 set), so
		// a duplicate through any of them is reported the same way.
		case 135:
		case 136:
		case 137:
			return "isolation level";
		default:
			return "UNKNOWN OPTION " + option;
		}
	}

	/**
	 * The isolation level is read from the key passed as min; when that key is absent, the default
	 * marker stays in place.
	 */
	protected static TransactionOptions fromOptions(int min,
			IntHashtable options) throws SQLException {
		TransactionOptions option = new TransactionOptions();
		if (options.containsKey(144))
			option.readOnly = (Boolean) options
					.get(144);
		if (options.containsKey(min))
			option.isolationLevel = ((Number) options.get(min)).intValue();
		return option;
	}
}

package com.valsalia.sql;

import com.valsalia.global.IntHashtable;

/**
 * A sequence: its SQL type, start, current, minimum and maximum values, increment and cycle flag,
 * as SequenceHelper stores them in a sequence file, and the options of CREATE / ALTER SEQUENCE that
 * set them. The option keys are the ones the lexer gives the option keywords: 126 AS (the SQL
 * type), 127 START WITH, 128 INCREMENT BY, 129 RESTART [WITH], 130 MINVALUE, 131 MAXVALUE, 132
 * CACHE, 133 CYCLE (a null value is NO MINVALUE, NO MAXVALUE, NO CYCLE or a RESTART without a
 * value). count is how many values SequenceValueGenerator.generateValues takes at a time.
 */
class SequenceOptions {
	int type = -5;

	long startValue;

	long currentValue;

	long minValue;

	long maxValue;

	int increment = 1;

	boolean cycle;

	int count = 1;

	/** Adds one option of a CREATE or ALTER SEQUENCE statement; a later option replaces an earlier one with the same key. */
	static void put(IntHashtable options, int key, Object value) {
		options.put(key, value);
	}

	/** The sequence a CREATE SEQUENCE statement describes: the first value generated is the start value. */
	static SequenceOptions fromOptions(IntHashtable options) {
		final SequenceOptions sequence = new SequenceOptions();
		if (options != null && options.get(126) != null) {
			sequence.type = ((Number) options.get(126)).intValue();
		}
		sequence.increment = (int) longOption(options, 128, 1);
		// An ascending sequence runs from 1 to the largest value of its type, a descending one from
		// -1 down to the smallest.
		sequence.minValue = longOption(options, 130, sequence.increment > 0 ? 1 : minOfType(sequence.type));
		sequence.maxValue = longOption(options, 131, sequence.increment > 0 ? maxOfType(sequence.type) : -1);
		sequence.startValue = longOption(options, 127, sequence.increment > 0 ? sequence.minValue : sequence.maxValue);
		sequence.currentValue = sequence.startValue - sequence.increment;
		sequence.cycle = options != null && options.get(133) != null;
		return sequence;
	}

	/** Applies the options of an ALTER SEQUENCE statement to a stored sequence. */
	static void applyOptions(SequenceOptions sequence, IntHashtable options) {
		if (options == null) {
			return;
		}
		if (options.containsKey(128)) {
			sequence.increment = (int) longOption(options, 128, 1);
		}
		if (options.containsKey(130)) {
			sequence.minValue = longOption(options, 130, sequence.increment > 0 ? 1 : minOfType(sequence.type));
		}
		if (options.containsKey(131)) {
			sequence.maxValue = longOption(options, 131, sequence.increment > 0 ? maxOfType(sequence.type) : -1);
		}
		if (options.containsKey(133)) {
			sequence.cycle = options.get(133) != null;
		}
		// RESTART goes back to the start value, RESTART WITH n to n: the next value generated.
		if (options.containsKey(129)) {
			sequence.currentValue = longOption(options, 129, sequence.startValue) - sequence.increment;
		}
	}

	private static long longOption(IntHashtable options, int key, long defaultValue) {
		final Object value = options == null ? null : options.get(key);
		return value == null ? defaultValue : ((Number) value).longValue();
	}

	private static long maxOfType(int type) {
		switch (type) {
		case -6:
			return Byte.MAX_VALUE;
		case 5:
			return Short.MAX_VALUE;
		case 4:
			return Integer.MAX_VALUE;
		default:
			return Long.MAX_VALUE;
		}
	}

	private static long minOfType(int type) {
		switch (type) {
		case -6:
			return Byte.MIN_VALUE;
		case 5:
			return Short.MIN_VALUE;
		case 4:
			return Integer.MIN_VALUE;
		default:
			return Long.MIN_VALUE;
		}
	}
}

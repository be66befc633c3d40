package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;

/**
 * Produces state.count successive values and appends them to generatedValues.
 */
class SequenceValueGenerator {
	int type;
	Number sequenceValue;
	ObjectList generatedValues = new ObjectList();

	protected void generateValues(SequenceState state) throws SQLException {
		if (state.increment > 0L) {
			for(int i = 0; i < state.count; ++i) {
				// The test is written as current > max - increment so it does not compute current
				// + increment, which could overflow long.
				if (state.current > state.maxValue - state.increment) {
					if (!state.cycle) {
						throw DriverRegistry.newSqlException(state.current + "'s next value is bigger than " + state.maxValue + "(maxValue).", 139264);
					}

					// cycling sequences restart at the minimum
					state.current = state.minValue;
				} else {
					state.current += state.increment;
				}

				this.generatedValues.add(toNumber(state));
			}
		} else {
			for(int i = 0; i < state.count; ++i) {
				// Increment here is zero or negative. A zero increment never moves the sequence
				// below the minimum, so the value stays unchanged.
				if (state.current + state.increment < state.minValue) {
					if (!state.cycle) {
						throw DriverRegistry.newSqlException(state.current + "'s next value is less than " + state.minValue + "(minValue).", 139264);
					}

					// cycling descending sequences restart at the maximum
					state.current = state.maxValue;
				} else {
					state.current += state.increment;
				}

				this.generatedValues.add(toNumber(state));
			}
		}

	}

	/**
	 * Narrow types are cast without a range check; other sql types become Long.
	 */
	protected static Number toNumber(SequenceState state) {
		switch(state.sqlType) {
		case -6:
			return new Byte((byte)((int)state.current));
		case 4:
			return new Integer((int)state.current);
		case 5:
			return new Short((short)((int)state.current));
		default:
			return new Long(state.current);
		}
	}
}

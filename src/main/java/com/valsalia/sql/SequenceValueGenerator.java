/*
 * Advances a sequence's SequenceOptions state by state.count steps and appends each new value,
 * boxed by toNumber, to generatedValues.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;

class SequenceValueGenerator {
	int type;
	Number sequenceValue;
	ObjectList generatedValues = new ObjectList();
	/** The value each connection took last, by connection. */
	java.util.Map sessionValues = new java.util.WeakHashMap();

	protected void generateValues(SequenceOptions state) throws SQLException {
		if (state.increment > 0L) {
			for(int i = 0; i < state.count; ++i) {
				// Compares with maxValue - increment instead of adding first, so the sum is never
				// formed past the limit. For example, max 10, increment 3 and current 8 trips the
				// check because 8 > 7.
				if (state.currentValue > state.maxValue - state.increment) {
					if (!state.cycle) {
						throw DriverRegistry.newSqlException(state.currentValue + "'s next value is bigger than " + state.maxValue + "(maxValue).", 139264);
					}

					// cycling sequences restart at the minimum
					state.currentValue = state.minValue;
				} else {
					state.currentValue += state.increment;
				}

				this.generatedValues.add(toNumber(state));
			}
		} else {
			for(int i = 0; i < state.count; ++i) {
				// This branch handles an increment of zero or below, mirroring the ascending case.
				// For example, min 0, increment -2 and current 1 trips the check because 1 < 2.
				if (state.currentValue < state.minValue - state.increment) {
					if (!state.cycle) {
						throw DriverRegistry.newSqlException(state.currentValue + "'s next value is less than " + state.minValue + "(minValue).", 139264);
					}

					// cycling descending sequences restart at the maximum
					state.currentValue = state.maxValue;
				} else {
					state.currentValue += state.increment;
				}

				this.generatedValues.add(toNumber(state));
			}
		}

	}

	protected static Number toNumber(SequenceOptions state) {
		// Type -6 gives a Byte, 4 an Integer and 5 a Short, each by narrowing casts that truncate
		// out-of-range values. Any other type stays a Long.
		switch(state.type) {
		case -6:
			return new Byte((byte)((int)state.currentValue));
		case 4:
			return new Integer((int)state.currentValue);
		case 5:
			return new Short((short)((int)state.currentValue));
		default:
			return new Long(state.currentValue);
		}
	}
}

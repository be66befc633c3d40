/*
 * Wraps a long as a key equal to another LongKey or to any Number with the same longValue.
 */
package com.valsalia.concurrent;

class LongKey extends WaitState {
	LongKey( long value ) {
		this.value = value;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( obj == null ) {
			return false;
		} else if ( obj instanceof LongKey ) {
			return value == ( ( LongKey )obj ).value;
		} else if ( obj instanceof Number ) {
			return value == ( ( Number )obj ).longValue( );
		}
		return false;
	}

	long value;
}

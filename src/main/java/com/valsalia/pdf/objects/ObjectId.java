/*
 * Identifies an indirect PDF object by its object number and generation, both fixed at
 * construction. Equality needs both parts to match, while the hash uses only the object number, so
 * ids that differ only in generation share a hash bucket. Ordering sorts by object number and then
 * by generation.
 */
package com.valsalia.pdf.objects;

public class ObjectId implements Comparable {
	public static final int NONE = -1;
	
	public int getObjectNumber() {
		return objectNumber;
	}
	
	public int getGeneration() {
		return generation;
	}
	
	public ObjectId(int objectNumber, int generation) {
		this.objectNumber = objectNumber;
		this.generation = generation;
	}
	
	@Override
	public boolean equals(Object other) {
		return (other instanceof ObjectId) && ((ObjectId)other).objectNumber == objectNumber && ((ObjectId)other).generation == generation;
	}
	
	@Override
	public int hashCode() {
		return objectNumber;
	}
	
	@Override
	public int compareTo(Object other) {
		if (other instanceof ObjectId) {
			ObjectId otherId = (ObjectId)other;
			if (getObjectNumber() < otherId.getObjectNumber())
				return -1;
			if (getObjectNumber() > otherId.getObjectNumber())
				return 1;
			if (getGeneration() < otherId.getGeneration())
				return -1;
			if (getGeneration() > otherId.getGeneration())
				return 1;
			return 0;
		}
		// An Integer is compared with the object number alone, so new ObjectId(5, 2) compares as
		// equal to Integer 5 whatever its generation.
		if (other instanceof Integer) {
			int i = ((Integer)other).intValue();
			if (getObjectNumber() < i)
				return -1;
			if (getObjectNumber() > i)
				return 1;
			return 0;
		}
		return -1;
	}

	private final int objectNumber;
	private final int generation;
	
}

/*
 * Orders items by ascending timestamp; position is carried along but never compared.
 */
package com.talnerel;

public final class TimedItem implements Comparable {
	public long timestamp;
	public int position;

	@Override
	public final int compareTo(Object item) {
		long time = ((TimedItem) item).timestamp;
		return timestamp == time ? 0 : (timestamp < time ? -1 : 1);
	}
}

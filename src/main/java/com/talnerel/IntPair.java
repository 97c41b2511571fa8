/*
 * Mutable holder for two int values, with no behaviour of its own.
 */
package com.talnerel;

public final class IntPair {
	public int first;
	public int second;
}

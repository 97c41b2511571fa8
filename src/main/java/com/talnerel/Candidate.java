/*
 * Holds a text span's start and end offsets, selection flag and score, and prints as its text.
 */
package com.talnerel;

public final class Candidate {
	public int startOffset;
	public int endOffset;
	public boolean selected;
	public String text;
	public int score;

	@Override
	public final String toString() {
		return text;
	}
}

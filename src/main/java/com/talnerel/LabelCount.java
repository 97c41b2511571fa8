/*
 * Mutable pair of a text label and an integer count.
 */
package com.talnerel;

public final class LabelCount
{
	public String label;
	public int count;

	public LabelCount(String lbl, int c)
	{
		label = lbl;
		count = c;
	}

	public LabelCount()
	{
	}

}

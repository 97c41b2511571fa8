package com.talnerel;

/**
	 * Helper class to store a combination of an integer value along with a name.
	 */
	public final class NameEntry
	{
		public String text ;
		public int type ;
	}

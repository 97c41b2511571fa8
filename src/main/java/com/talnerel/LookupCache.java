/*
 * Groups a key string, a raw HashMap cache and a count.
 */
package com.talnerel;

import java.util.HashMap;

public final class LookupCache {
	public String key;
	public HashMap cache;
	public int count;
}

/*
 * Holds an item's visibility, a selected index starting at -1, and a time.
 */
package com.talnerel;

public final class ListItemState {
	public boolean visible = true;
	public int selectedIndex = -1;
	public long lastTime = 0;
}

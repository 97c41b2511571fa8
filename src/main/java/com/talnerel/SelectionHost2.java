/*
 * Host that reports selection position, mode, item count and state, and accepts a new range.
 */
package com.talnerel;

public interface SelectionHost2 {
	public int  getCurrentIndex();
	public int  getMode();
	public int  getItemCount();
	public int  getState();
	public boolean isEnabled();
	public void setRange(int currentIndex, int itemCount);
}

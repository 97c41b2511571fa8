/*
 * Per-row state for ItemChoiceAdapter: the position currently bound and that row's checkbox.
 */
package com.talnerel;

import android.widget.CheckBox;

public final class ItemHolder {
	public int position;
	public CheckBox view;
}

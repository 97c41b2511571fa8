/*
 * Single-method callback that receives a change notice with one boolean.
 */
package com.talnerel;

public interface StateCallback
{
    void onChanged(boolean saveSettings);
}

/*
 * Callback interface that delivers a single boolean outcome through onResult.
 */
package com.talnerel;

public interface BooleanResultCallback
{
    void onResult(boolean b);
}

/*
 * Abstract binder stub base implementing MapReadyCallback, with a DEFAULT_CODE constant of zero.
 */
package maps.model.internal;

import ipcstub.BaseStub;

public abstract class MapReadyCallbackStub extends BaseStub implements MapReadyCallback {
    public static final int DEFAULT_CODE = 0;
}

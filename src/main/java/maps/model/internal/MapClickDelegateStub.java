/*
 * Abstract binder stub base implementing MapClickDelegate, with a DEFAULT_CODE constant of zero.
 */
package maps.model.internal;

import ipcstub.BaseStub;

public abstract class MapClickDelegateStub extends BaseStub implements MapClickDelegate {
    public static final int DEFAULT_CODE = 0;
}

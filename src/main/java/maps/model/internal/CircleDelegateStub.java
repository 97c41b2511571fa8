/*
 * Abstract binder stub base implementing CircleDelegate, with a DEFAULT_CODE constant of zero.
 */
package maps.model.internal;

import ipcstub.BaseStub;

public abstract class CircleDelegateStub extends BaseStub implements CircleDelegate {
    public static final int DEFAULT_CODE = 0;
}

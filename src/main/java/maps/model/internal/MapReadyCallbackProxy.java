/*
 * Binder proxy implementing MapReadyCallback; its constructor only forwards the binder, descriptor
 * and int to BaseProxy.
 */
package maps.model.internal;

import android.os.IBinder;

import ipcproxy.BaseProxy;

public final class MapReadyCallbackProxy extends BaseProxy implements MapReadyCallback {

    public MapReadyCallbackProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}

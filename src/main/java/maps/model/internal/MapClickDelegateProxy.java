/*
 * Binder proxy implementing MapClickDelegate; its constructor only forwards the binder, descriptor
 * and int to BaseProxy.
 */
package maps.model.internal;

import android.os.IBinder;

import ipcproxy.BaseProxy;

public final class MapClickDelegateProxy extends BaseProxy implements MapClickDelegate {

    public MapClickDelegateProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}

/*
 * Binder proxy implementing MarkerDelegate; its constructor only forwards the binder, descriptor
 * and int to BaseProxy.
 */
package maps.model.internal;

import android.os.IBinder;

import ipcproxy.BaseProxy;

public final class MarkerDelegateProxy extends BaseProxy implements MarkerDelegate {

    public MarkerDelegateProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}

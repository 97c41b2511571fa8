/*
 * Binder proxy implementing CircleDelegate; its constructor only forwards the binder, descriptor
 * and int to BaseProxy.
 */
package maps.model.internal;

import android.os.IBinder;

import ipcproxy.BaseProxy;

public final class CircleDelegateProxy extends BaseProxy implements CircleDelegate {

    public CircleDelegateProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}

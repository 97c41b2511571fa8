/*
 * Abstract binder stub base for MarkerDelegate that turns an IBinder into a usable MarkerDelegate.
 */
package maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;

import ipcstub.BaseStub;

public abstract class MarkerDelegateStub extends BaseStub implements MarkerDelegate {
    /**
     * A null binder gives null. A local object that implements MarkerDelegate under the descriptor
     * is returned as is, with no IPC; otherwise a MarkerDelegateProxy wraps the binder with that
     * descriptor and code 2.
     */
    public static MarkerDelegate asInterface(IBinder iBinder) {
        MarkerDelegate markerDelegate;
        if (iBinder == null) {
            markerDelegate = null;
        } else {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
            if (queryLocalInterface instanceof MarkerDelegate) {
                markerDelegate = (MarkerDelegate) queryLocalInterface;
            } else {
                markerDelegate = new MarkerDelegateProxy(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate", 2);
            }
        }
        return markerDelegate;
    }
}

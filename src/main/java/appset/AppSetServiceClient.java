/*
 * Binds to the app set service. n turns the service binder into an AppSetServiceProxy, and the
 * other overrides return fixed values: o gives the AppSetFeatures feature list, s the start action
 * string, r the interface descriptor, t true, and m a fixed number.
 */
package appset;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ConnectedListener;
import api.FailedListener;
import appsetdata.AppSetFeatures;
import compat.ConnectionSettings;
import gmscommon.ApiFeature;

public final class AppSetServiceClient extends com.google.android.gms.common.internal.a_2 {
    public AppSetServiceClient(Context context, Looper looper, int serviceId, ConnectionSettings settings, ConnectedListener connectedListener, FailedListener failedListener) {
        super(context, looper, serviceId, settings, connectedListener, failedListener);
    }

    // Uses the local implementation when the service lives in this process.
    @Override
    public final IInterface n(IBinder iBinder) {
        // A null binder yields null rather than a proxy around nothing.
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
        return localInterface instanceof AppSetServiceProxy ? (AppSetServiceProxy) localInterface : new AppSetServiceProxy(iBinder);
    }

    @Override
    public final ApiFeature[] o() {
        return AppSetFeatures.features;
    }

    @Override
    public final String s() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final String r() {
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final boolean t() {
        return true;
    }

    @Override
    public final int m() {
        return 212800000;
    }
}

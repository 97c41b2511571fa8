/*
 * Connects to the remote client telemetry service through the a_2 base class by answering its
 * hooks with fixed values: 270 goes to the superclass, r and s give the interface descriptor and
 * start action, o gives the shared feature list, and p gives an empty bundle, while n turns a
 * bound binder into the service interface.
 */
package telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import client.ClientSettings;

import common.Feature;

import connection.ClientCallbacks;

import options.TelemetryOptions;

import features.FeatureList;

public final class TelemetryClient extends com.google.android.gms.common.internal.a_2 {
  public final TelemetryOptions options;

  public TelemetryClient(Context context, Looper looper, ClientSettings settings, TelemetryOptions options, ClientCallbacks callbacks, ClientCallbacks failedListener) {
    super(context, looper, 270, settings, callbacks, failedListener);
    this.options = options;
  }

  @Override
  public final int m() {
    return 203400000;
  }

  // Wraps the binder in a service proxy unless it is already a local instance
  @Override
  public final IInterface n(IBinder binder) {
    TelemetryServiceProxy proxy;
    // A null binder gives a null interface instead of an exception.
    if (binder == null) {
      proxy = null;
    } else {
      // The descriptor queried here is the same string r returns.
      IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
      proxy = local instanceof TelemetryServiceProxy ? (TelemetryServiceProxy)local
          : new TelemetryServiceProxy(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 0);
    }
    return proxy;
  }

  @Override
  public final Feature[] o() {
    return FeatureList.features;
  }

  @Override
  public final Bundle p() {
    // getClass only makes a null options object throw here; none of its values go into the bundle.
    this.options.getClass();
    return new Bundle();
  }

  @Override
  public final String r() {
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  public final String s() {
    return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  public final boolean t() {
    return true;
  }
}

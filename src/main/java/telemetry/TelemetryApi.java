/*
 * Holds one shared descriptor named "ClientTelemetry.API", built once when the class loads from a
 * ViewUtils key and an ApiBuilder given 3, and a BaseApi subclass whose constructor only hands its
 * arguments to the superclass.
 */
package telemetry;

import android.content.Context;

import appset.ApiBuilder;
import appset.ReminderState;

import app.viewutils.ViewUtils;

import api.BaseApi;
import api.ConnectionCallbacks;
import api.ConnectionFailedListener;

public final class TelemetryApi extends BaseApi {
  public static final ReminderState API;

  static {
    ViewUtils clientKey = new ViewUtils();
    ApiBuilder builder = new ApiBuilder(3);
    API = new ReminderState("ClientTelemetry.API", builder, clientKey);
  }

  public TelemetryApi(Context context, ReminderState api, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
    super(context, api, callbacks, failedListener);
  }
}

/*
 * Declares the API client for app set IDs. A static initializer builds the shared API descriptor
 * once, from a ClientFactory and a ViewUtils, and each instance hands that descriptor to ApiClient
 * with no options and default settings. Each instance also keeps the context and ClientOptions it
 * was given.
 */
package appset;

import android.content.Context;

import api.ApiClient;
import api.ApiOptions;
import api.ApiSettings;
import gmscommon.ClientOptions;
import app.viewutils.ViewUtils;

public final class AppSetClient extends ApiClient {
    public static final ReminderState API;
    public final Context context;
    public final ClientOptions options;

    static {
        ViewUtils viewUtils = new ViewUtils();
        ClientFactory factory = new ClientFactory(0);
        API = new ReminderState("AppSet.API", factory, viewUtils);
    }

    public AppSetClient(Context context, ClientOptions clientOptions) {
        super(context, API, ApiOptions.NO_OPTIONS, ApiSettings.DEFAULT);
        this.context = context;
        this.options = clientOptions;
    }
}

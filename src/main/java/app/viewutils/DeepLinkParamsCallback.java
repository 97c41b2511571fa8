package app.viewutils;

import android.content.Context;
import android.content.Intent;

import com.talnerel.MyContext;
import com.talnerel.SettingsStore;
import com.talnerel.light.NoteDeepLinksActivity;

import io.appmetrica.analytics.DeferredDeeplinkParametersListener;

import java.util.Map;

/**
 * Opens NoteDeepLinksActivity with the "mwm" parameter of the deferred deep link of the install
 * (requested by ViewUtils.loadConfig) as its "DeferredDLMWMID" extra. A link without a numeric
 * "mwm" opens nothing.
 */
public final class DeepLinkParamsCallback implements DeferredDeeplinkParametersListener {
    @Override
    public void onParametersLoaded(Map<String, String> parameters) {
        String mwm = parameters.get("mwm");
        int id = mwm != null ? SettingsStore.parseIntOr(-1, mwm) : -1;
        if (id != -1) {
            Context context = MyContext.getContext();
            Intent intent = new Intent(context, NoteDeepLinksActivity.class);
            intent.putExtra("DeferredDLMWMID", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

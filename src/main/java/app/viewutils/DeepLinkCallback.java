package app.viewutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talnerel.MyContext;
import com.talnerel.light.NoteDeepLinksActivity;

import io.appmetrica.analytics.DeferredDeeplinkListener;

/**
 * Opens the deferred deep link of the install (requested by ViewUtils.loadConfig) in
 * NoteDeepLinksActivity, which reads its "mwm=" value or its last path segment.
 */
public final class DeepLinkCallback implements DeferredDeeplinkListener {
    @Override
    public void onDeeplinkLoaded(String deeplink) {
        Context context = MyContext.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink), context, NoteDeepLinksActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

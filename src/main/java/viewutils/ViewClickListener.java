package viewutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.viewutils.ViewUtils;

/**
 * The links of FullVersionActivity: kind 0 opens the full version's web page (event 804), kind 1
 * its store page (event 803), the pages that MainActivityClickListener kinds 3 and 4 open.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int kind;

    public ViewClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.notebook-apps.example/apps/node/437")));
            ViewUtils.loadConfig().trackEvent(804);
        } else {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.example.notebook.pro")));
            ViewUtils.loadConfig().trackEvent(803);
        }
    }
}

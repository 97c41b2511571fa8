/*
 * Shows the full-version offer screen. If the launch intent holds a link that parseDeepLink
 * recognises, databases are prepared before super.onCreate and copied after it. The price text,
 * and in Russian locales a second store link, are styled as links and handled by
 * ViewClickListener, and an analytics event is tracked: 800 by default, 805 when the link's kind
 * is 4.
 */
package com.talnerel.light;

import config.DisplayTextResult;

import model.BitmapInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import viewutils.ViewClickListener;
import app.viewutils.ViewUtils;

import com.talnerel.AbstractPagerActivity;

import java.util.Locale;

public class FullVersionActivity extends Activity {
   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
      int actionCode = 800;
      Intent intent = getIntent();
      DisplayTextResult loader = AbstractPagerActivity.initLocaleSettings(this, null);
      // A null result means no recognised link, and both database steps are skipped.
      BitmapInfo blk = NoteDeepLinksActivity.parseDeepLink(intent, loader);
      if (blk != null) {
         // The returned loader replaces the locale result and is the one passed to
         // copyAllDatabases.
         loader = AbstractPagerActivity.prepareDatabases(this, loader);
      }

      super.onCreate(savedInstanceState);

      if (blk != null) {
         AbstractPagerActivity.copyAllDatabases(this, loader);
      }

      setTitle(getString(R.string.combo_full_version_title));
      setContentView(R.layout.full_version);

      TextView text = (TextView)findViewById(R.id.fullPrice);
      text.setText(Html.fromHtml("<a href=\"http:\">" + text.getText().toString() + "</a>"));
      text.setOnClickListener(new ViewClickListener(this, 0));

      // Only a Russian default locale shows the second link and gives it listener index 1.
      if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
         text = (TextView)findViewById(R.id.fullGplay);
         text.setText(Html.fromHtml("<a href=\"http:\">" + text.getText().toString() + "</a>"));
         text.setVisibility(View.VISIBLE);
         text.setOnClickListener(new ViewClickListener(this, 1));
      }

      // Only a recognised link of kind 4 changes the tracked event to 805.
      if (blk != null && blk.kind == 4) actionCode = 805;

      ViewUtils utils = ViewUtils.getInstance();
      utils.loadConfig().trackEvent(actionCode);
   }
}

/*
 * Shows the about screen: a version line whose wording depends on whether the library version is
 * 0, mail and site links handled by click listeners, and background and action bar colors taken
 * from stored settings. The activity adds itself as a listener on DataUtils.defaults in onCreate
 * and removes itself in onDestroy, so the two calls pair. onEvent throws for a DecodeTask whose
 * priority equals this activity's, and onResult ignores every result.
 */
package com.talnerel.light;

import app.base.AppUtils;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.braladex.MemDatabase;
import com.talnerel.AbstractPagerActivity;
import com.talnerel.DecodeTask;
import com.talnerel.IdentifiedListener;
import com.talnerel.DataUtils;
import com.talnerel.SettingsStore;
import com.talnerel.SupportClickListener;

import com.talnerel.ListenerHolder;

public class AboutActivityLight extends ListenerHolder implements IdentifiedListener {
   /**
    * Compared in onEvent against the priority of an incoming DecodeTask.
    */
   public final int priority = -1;

   @Override
   public final void onEvent(Object dec, Object param) {
      // Class equality matches DecodeTask exactly, not a subclass, and only priority -1 throws;
      // any other event returns without effect.
      if ((dec.getClass().equals(DecodeTask.class)) && priority == ((DecodeTask)dec).priority) {
         // this activity accepts no result of this kind
         throw new ClassCastException();
      }
   }

   @Override
   public final int getId()
   {
      return 1;
   }

   @Override
   public final void onResult(Object result, Integer failCode)
   {
   }

   @Override
   public final void onCreate(Bundle savedInstanceState)
   {
      AbstractPagerActivity.applyTheme(this);
      super.onCreate(savedInstanceState);
      // Paired with removeListener in onDestroy, so the listener list does not keep this activity
      // after it is gone.
      DataUtils.defaults.addListener(this);
      setContentView(R.layout.about);

      int orientation = getResources().getConfiguration().orientation;

      View aboutLayout = (ScrollView)findViewById(R.id.aboutLayout);

      Toolbar toolbar = (Toolbar)findViewById(R.id.my_awesome_toolbar);
      setSupportActionBar(toolbar);

      String version = AppUtils.getAppVersionName(this);
      TextView text = (TextView)findViewById(R.id.aboutVersion);
      // Library version 0 picks the free wording and any other value the full one; the format
      // string receives the app version name.
      int resId = MemDatabase.getLibraryVersion() == 0 ? R.string.combo_version_free : R.string.combo_version_full;
      text.setText(String.format(getString(resId), version));
      text = (TextView)findViewById(R.id.aboutMail);
      // Wrapping the layout's own text in an anchor gives it link styling; the tap itself goes to
      // SupportClickListener index 0, not to the href.
      text.setText(Html.fromHtml("<a href=\"mailto:\">" + text.getText().toString() + "</a>"));
      text.setOnClickListener(new SupportClickListener(this, 0));
      text = (TextView)findViewById(R.id.aboutSite);
      text.setText(Html.fromHtml("<a href=\"https://\">" + text.getText().toString() + "</a>"));
      text.setOnClickListener(new SupportClickListener(this, 1));

      // Setting 101 holds the background color, and -1 leaves the layout's own background.
      int backColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
      SettingsStore.getIntFrom(122, -1, SettingsStore.settingsDb);

      if (backColor != -1) {
         // OR with 0xFF000000 forces full alpha, so a stored 0x336699 is drawn as opaque
         // 0xFF336699.
         aboutLayout.setBackgroundColor(backColor | 0xFF000000);
      }

      ActionBar actionBar = getSupportActionBar();

      if (actionBar != null) {
         // Mask 7 covers USE_LOGO (1), SHOW_HOME (2) and HOME_AS_UP (4); value 6 turns the last
         // two on and the logo off.
         actionBar.setDisplayOptions(6, 7);
      }
      // Setting 124 holds the bar color, with the same -1 and alpha rules as the background.
      int barColor = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
      if (barColor != -1 && actionBar != null) {
         actionBar.setBackgroundDrawable(new ColorDrawable(barColor | 0xFF000000));
      }

      setTitle(getString(R.string.submenu_about_title));
   }

   @Override
   public final void onDestroy()
   {
      DataUtils.defaults.removeListener(this, false);
      super.onDestroy();
   }
}

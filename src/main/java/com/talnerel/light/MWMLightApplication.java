package com.talnerel.light;

import android.app.Application;

import app.viewutils.ViewUtils;

import viewutils.ViewDefaults;
import viewutils.ViewStartup;

import com.braladex.AbstractDatabase;
import com.braladex.MemDbUtils;
import com.talnerel.MyContext;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

public class MWMLightApplication extends Application {
   {
      // touch the shared static state so it is initialized early
      int flags = ViewDefaults.defaultFlags;
      MemDbUtils db = ViewStartup.dbUtils;
   }

   @Override
   public final void onCreate()
   {
      super.onCreate();
      MyContext.appContext = this;
      // The context ViewUtils.getInstance waits for; without it the instance stays null.
      ViewUtils.sProvider = this;
      // The widget refresh helpers build their intents from these, and commits tell the widgets.
      ViewUtils.widgetProviderClass = MWMLightWidgetProvider.class;
      ViewUtils.configActivityClass = ComplexNoteActivityLight.class;
      AbstractDatabase.notifier = new ViewUtils();

      // Analytics is activated once per process, after the base Application setup has run.
      AppMetricaConfig config = AppMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
      AppMetrica.activate(this, config);
   }
}

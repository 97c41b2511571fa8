/*
 * Creates a WidgetViewsFactory for each list-widget request and records it in a static list.
 * onDestroy walks that list to cancel each factory's refresh timer and refresh its source when the
 * service ends.
 */
package com.talnerel;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Timer;

public class MWMWidgetService extends RemoteViewsService
{
    /**
     * Static, so it is shared by every service instance and outlives each of them;
     * onGetViewFactory appends to it.
     */
    public static final ArrayList<WidgetViewsFactory> widgetInstances = new ArrayList<>();

    @Override
    public final void onDestroy()
    {
        for(int i = 0; i < widgetInstances.size(); i++)
        {
            WidgetViewsFactory factory = widgetInstances.get(i);
            Timer timer = factory.refreshTimer;
            if (timer != null)
            {
                timer.cancel();
                factory.refreshTimer = null;
            }
            // Runs for every factory, including those whose timer was already null.
            factory.source.refresh();
        }
    }

	@Override
	public final RemoteViewsFactory onGetViewFactory(Intent intent)
	{
        AbstractPagerActivity.initSampleName(MWMWidgetService.this);
        Context context = MyContext.getContext();
		WidgetViewsFactory factory = new WidgetViewsFactory();
		// -1 marks "not read yet": no flags, a stale count, no text size or colour. widgetId falls
		// back to INVALID_APPWIDGET_ID when the extra is absent.
		factory.dbName = "";
		factory.flags = -1;
		factory.textSize = -1;
		factory.count = -1;
		factory.textColor = -1;
		factory.dataLoaded = false;
		factory.context = context;
		factory.widgetId = intent.getIntExtra(

				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		// Runs after all the fields above are set, so it sees the real widgetId and the -1
		// placeholders.
		factory.reloadSettings();
		widgetInstances.add(factory);
        return factory;
	}
}

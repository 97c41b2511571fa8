package com.talnerel;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Every onGetViewFactory call creates a new factory and keeps it in the static widgetInstances
 * list.
 */
public class MWMWidgetService extends RemoteViewsService
{
    public static final ArrayList<WidgetViewsFactory> widgetInstances = new ArrayList<>();

    @Override
    public final void onDestroy()
    {
        // Each factory's timer is cancelled and its query released. The list itself is not
        // emptied.
        for(int i = 0; i < widgetInstances.size(); i++)
        {
            WidgetViewsFactory factory = widgetInstances.get(i);
            Timer timer = factory.refreshTimer;
            if (timer != null)
            {
                timer.cancel();
                factory.refreshTimer = null;
            }
            factory.query.release();
        }
    }

	@Override
	public final RemoteViewsFactory onGetViewFactory(Intent intent)
	{
        AbstractPagerActivity.initSampleName(MWMWidgetService.this);
        Context context = MyContext.getContext();
		WidgetViewsFactory factory = new WidgetViewsFactory();
		// -1 marks "not selected or measured yet". widgetId falls back to INVALID_APPWIDGET_ID
		// when the extra is absent.
		factory.text = "";
		factory.selectedIndex = -1;
		factory.noteId = -1;
		factory.lastCount = -1;
		factory.lastHeight = -1;
		factory.firstLoad = true;
		factory.context = context;
		factory.widgetId = intent.getIntExtra(

				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		factory.refreshSource();
		widgetInstances.add(factory);
        return factory;
	}
}

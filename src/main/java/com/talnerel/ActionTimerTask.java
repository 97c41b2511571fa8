/*
 * A TimerTask that does one of three jobs, chosen by kind. Kind 0 posts message 0 to a
 * LocationTracker's handler. Kind 1 polls a WidgetViewsFactory's source and then either refreshes
 * the widget list, schedules another poll or gives up. Any other kind cancels the given Timer,
 * dismisses the main activity's loading dialog and posts message 20 to the active session handler.
 * The Timer constructor sets that kind to 2. Each branch casts target to the type it needs, so
 * target must match kind.
 */
package com.talnerel;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public final class ActionTimerTask extends TimerTask {
    /**
     * Chooses the branch in run. A target of the wrong type for its kind makes run throw
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ActionTimerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LocationTracker locationTracker = (LocationTracker) this.target;
                Handler handler = locationTracker.delayedTask;
                // Sending a message moves the work off the timer thread and onto the thread the
                // handler runs on.
                handler.sendMessage(handler.obtainMessage(0));
                break;
            case 1:
                WidgetViewsFactory widgetViewsFactory = (WidgetViewsFactory) this.target;
                int flags = widgetViewsFactory.source.check();
                // Bit 2 is tested before bit 1, so when both are set the widget list is refreshed
                // and no further poll is scheduled.
                if ((flags & 2) != 0) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyContext.getContext());
                    widgetViewsFactory.dataLoaded = false;
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetViewsFactory.widgetId, R.id.complexWidgetList);
                    // refreshTimer is cleared here and in the final branch but left set while
                    // polling continues, so it is non-null only while another poll is pending.
                    widgetViewsFactory.refreshTimer = null;
                    break;
                } else if ((flags & 1) != 0) {
                    // still loading, check again later
                    widgetViewsFactory.refreshTimer.schedule(new ActionTimerTask(1, widgetViewsFactory), 3000L);
                    break;
                } else {
                    widgetViewsFactory.refreshTimer = null;
                    break;
                }
            default:
                ((Timer) this.target).cancel();
                Dialog dialog = AbstractPagerActivity.mainActivity.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                Handler handler2 = AbstractPagerActivity.activeSession;
                Message msg = handler2.obtainMessage(20);
                handler2.sendMessage(msg);
                break;
        }
    }

    /**
     * Kind 2 has no case of its own, so it takes the default branch in run.
     */
    public ActionTimerTask(Timer timer) {
        this.kind = 2;
        this.target = timer;
    }
}

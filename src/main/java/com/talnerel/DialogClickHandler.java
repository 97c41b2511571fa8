/*
 * Handles a click in one of two ways fixed by the constructor. Kind 0 confirms a date and time
 * dialog in SumsActivity. The first confirmation records the period start and reopens the picker.
 * The second records the end and loads the sums list for that range. Kind 1 looks up a public
 * method, named by a string, that takes a View. It searches from the view's context down through
 * ContextWrapper base contexts, caches the Method and its owning context in the handler and
 * context fields, and invokes it on each click.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;
import app.base.AppUtils;

// kind 0 confirms the period date dialog, kind 1 resolves an android:onClick method by reflection
public final class DialogClickHandler implements View.OnClickListener {
	public final int kind;
	/**
	 * Holds the AlertDialog for kind 0. For kind 1 it starts null and holds the resolved Method
	 * after the first click.
	 */
	public Object handler;
	public Context context;
	/**
	 * Holds the TimePicker for kind 0 and the method name String for kind 1; onClick casts it
	 * according to kind.
	 */
	public final Object target;
	public final View view;

	public DialogClickHandler(SumsActivity activity, DatePicker datePicker, TimePicker timePicker, AlertDialog dialog) {
		kind = 0;
		this.context = activity;
		this.view = datePicker;
		this.target = timePicker;
		this.handler = dialog;
	}

	public DialogClickHandler(View view, String methodName) {
		kind = 1;
		this.view = view;
		this.target = methodName;
	}

	@Override
	public final void onClick(View v) {
		Object method = target;
		View view = this.view;
		SumsActivity context;
		switch (kind) {
			case 0:
				DatePicker datePicker = (DatePicker) view;
				TimePicker timePicker = (TimePicker) method;
				Calendar c = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour().intValue(), timePicker.getCurrentMinute().intValue());
				// Adding the zone and DST offsets turns the instant into local wall-clock time
				// counted as if it were UTC, so the stored seconds read as local time.
				int offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
				context = (SumsActivity) this.context;
				long time;
				// A zero startMillis means no start has been chosen yet, so this confirmation sets
				// the start; a later one sets the end.
				if (context.startMillis == 0) {
					long millis = c.getTimeInMillis() + offset;
					context.startMillis = millis / 1000;
					// Floors to midnight of the picked day, so the reopened picker starts on that
					// day; for example, 90,000,000 ms becomes 86,400,000.
					time = millis / 86400000 * 86400000;
					if (context.m_pos == null) context.m_pos = new SunTimesCalculator(0);
					context.m_pos.sunriseMillis = context.startMillis;
					context.m_pos.status = 8;
				} else {
					context.endMillis = (c.getTimeInMillis() + offset) / 1000;
					// Relies on m_pos having been created when the start was picked.
					context.m_pos.sunsetMillis = context.endMillis;
					// An end that is not after the start only shows a toast, but endMillis is
					// already set, so the picker is not reopened.
					if (context.endMillis > context.startMillis) {
						SumRow[] sums = context.loadSums(context.startMillis, context.endMillis);
						if (sums != null) {
							context.listView.setAdapter(new SpinnerAdapter(context, context, sums));
							context.periodNames[9] = AppUtils.formatDateTimeLocal(context, context.startMillis)+" - "+AppUtils.formatDateTimeLocal(context, context.endMillis);
							((BaseAdapter) context.mSpinner.getAdapter()).notifyDataSetChanged();
						} else {
							context.totalView.setText(context.getString(R.string.empty_list));
							context.mSpinner.setVisibility(View.GONE);
							context.totalView.setVisibility(View.VISIBLE);
						}
					} else AppUtils.showToastAndLog(context, context.getString(R.string.end_date_invalid));
					time = 0;
				}
				((AlertDialog) handler).dismiss();
				// Reopens the picker for the end only after a start was just picked, since
				// endMillis is still zero then.
				if (context.endMillis == 0) context.showDatePicker(time);
				return;
			default:
				if (this.handler == null) {
					Context context2 = view.getContext();
					String actionName = (String) method;
					while (true) {
						if (context2 == null) {
							int id = view.getId();
							// The error message names the view's id resource entry only when the
							// view has an id.
							String idText = id == View.NO_ID ? "" : " with id '" + view.getContext().getResources().getResourceEntryName(id) + "'";
							throw new IllegalStateException("Could not find method " + actionName + "(View) in a parent or ancestor Context for android:onClick attribute defined on view " + String.valueOf(view.getClass()) + idText);
						}
						try {
							// Restricted contexts are skipped, and a NoSuchMethodException only
							// moves the search on to the next base context.
							if (!context2.isRestricted()) {
								Method found = context2.getClass().getMethod(actionName, View.class);
								if (found != null) {
									// Caching the method together with the context that declares
									// it means the search runs only on the first click.
									this.handler = found;
									this.context = context2;
									break;
								}
							}
						} catch (NoSuchMethodException e) {
							// not declared here, keep searching the base contexts
						}
						context2 = context2 instanceof ContextWrapper ? ((ContextWrapper) context2).getBaseContext() : null;
					}
				}
				try {
					((Method) this.handler).invoke(this.context, v);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Could not execute non-public method for android:onClick", e);
				} catch (InvocationTargetException e) {
					throw new IllegalStateException("Could not execute method for android:onClick", e);
				}
		}
	}
}

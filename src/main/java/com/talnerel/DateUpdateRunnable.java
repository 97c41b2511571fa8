/*
 * Applies a picked date to an ItemFragment. It stores the date in seconds on the current item,
 * moves the calendar view, rewrites the date label and shows a toast built from the date and the
 * item's type label.
 */
package com.talnerel;

import java.util.Calendar;

import app.base.AppUtils;

public final class DateUpdateRunnable implements Runnable {

   public final ItemFragment owner;
   public final long dateMillis;

   public DateUpdateRunnable(ItemFragment owner, long dateMillis) {
      this.owner = owner;
      this.dateMillis = dateMillis;
   }

   @Override
   public final void run() {
      // Integer division drops the milliseconds, so 1,700,000,000,999 ms becomes 1,700,000,000 s.
      owner.m_curf.date = dateMillis / 1000L;
      Calendar cal = Calendar.getInstance();
      // The zone and DST offsets are read for the present moment, not for dateMillis; with +1 h
      // zone and +1 h DST, 7,200,000 ms is subtracted.
      int offset = cal.get(Calendar.ZONE_OFFSET);
      offset += cal.get(Calendar.DST_OFFSET);
      owner.m_cview.setDate(dateMillis - offset);
      String newdate = AppUtils.formatDateTimeLocal(owner.getActivity(), owner.m_curf.date);
      owner.m_date.setText(newdate);
      String description = owner.getString(2131821590);
      newdate = String.format(description, newdate, ReminderActivity.getTypeLabel(owner.getActivity(), owner.m_curf.type));
      AppUtils.showToastAndLog(owner.getActivity(), newdate);
   }
}

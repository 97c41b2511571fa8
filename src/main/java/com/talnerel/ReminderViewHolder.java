/*
 * Caches the views of one list row, along with an alpha value and a ComplexNoteFragment. The
 * constructor sets none of these fields, so the caller assigns them all afterwards.
 */
package com.talnerel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ReminderViewHolder extends RecyclerView.ViewHolder{
   public TextView countText;
   public TextView titleText;
   public TextView dateText;
   public float alpha;
   public ReminderViewHolder(final View itemView){
      super(itemView);
   }
   public ComplexNoteFragment item;
   public TextView timeText;
   public TextView subtitleText;
   public TextView statusText;
   public ImageView iconView;
   public TextView detailText;
}

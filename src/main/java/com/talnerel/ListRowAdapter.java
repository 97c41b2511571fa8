/*
 * Adapter that draws list rows in one of two modes, fixed by the constructor used. Mode 0 shows
 * Candidate items on their own color, with text tinted against it, and marks the checked row. Mode
 * 1 shows Group items as name and value in a plain text row, inflated through the LayoutInflater
 * held in source.
 */
package com.talnerel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.base.AppUtils;

public final class ListRowAdapter extends ArrayAdapter
{
	public final int mode;
	public Object source;
	public int defaultValue;

	public ListRowAdapter(Context ctx, int layoutRes, Object[] items)
	{
		super(ctx, layoutRes, items);
		// This mode inflates with source as a LayoutInflater and defaultValue as the layout, so a
		// caller must set both before rows are drawn; this constructor leaves them at null and 0.
		mode = 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch (mode)
		{
			case 0:
				View view = super.getView(position, convertView, parent);
				EmptyHolder h;
				if (convertView == null)
				{
					h = new EmptyHolder();
					view.setTag(h);
				}
				else
					h = (EmptyHolder)view.getTag();
				Candidate itm = (Candidate)this.getItem(position);
				int cp = 0;
				// Forces full opacity on the item's color, e.g. 0x336699 becomes 0xFF336699.
				cp = 0xFF000000 | itm.startOffset;
				view.setBackgroundColor(cp);
				TextView tv = (TextView)view.findViewById(2131297160);
				int cc = ((ItemFragment)source).text_color;
				// -1 means the fragment has no text color, so the tint computed from the first
				// candidate is used.
				if (cc == -1)
					cc = defaultValue;
				int tc = AppUtils.pickOverlayColor(cp, cc);
				tv.setTextColor(tc);
				TextView tv2 = (TextView)view.findViewById(2131296890);
				tv2.setTextColor(tc);
				tv2.setText("(" + itm.score + ")");
				ImageView img = (ImageView)view.findViewById(2131296658);
				if (((ListView)parent).getCheckedItemPosition() == position)
					img.setVisibility(View.VISIBLE);
				else
					img.setVisibility(View.GONE);
				return view;
			default:
				if (convertView == null)
				{
					int rid_1 = defaultValue;
					convertView = ((LayoutInflater)source).inflate(rid_1, parent, false);
				}
				TextView v = (TextView)convertView;
				Group dt = (Group)getItem(position);
				// A null item leaves a recycled row's old text in place.
				if (dt != null)
				{
					String t = dt.name + " " + dt.value;
					v.setText(t);
				}
				return convertView;
		}
	}

	public ListRowAdapter(ItemFragment source_, Context context, Candidate[] objects)
	{
		super(context, 2131492895, 2131297160, objects);
		mode = 0;
		source = source_;
		defaultValue = -1;
		// With no items defaultValue stays -1.
		if (objects.length > 0)
			defaultValue = AppUtils.getContrastTint(objects[0].startOffset);
	}

}

/*
 * Binds NameEntry2 items to the rows of a TagListFragment list, each row carrying a checkbox and a
 * selection mark. The base ArrayAdapter fills in the text. Each new row gets an ItemHolder stored
 * in its tag, the fragment's hint colour and checkbox tint, and a RowClickListener that reads the
 * holder.
 */
package com.talnerel;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import androidx.core.widget.CompoundButtonCompat;
import listeners.RowClickListener;
import android.widget.CheckBox;

public final class ItemChoiceAdapter extends ArrayAdapter<NameEntry2>{
   public ItemChoiceAdapter(TagListFragment taglistfragment, FragmentActivity activity, NameEntry2[] anameentry){
      super(activity, 2131492954, 2131297160, anameentry);
      host = taglistfragment;
   }

   @Override
   public final View getView(final int selectedPosition, View view, ViewGroup parent){
      View row = super.getView(selectedPosition, view, parent);
      ItemHolder itemholder;
      NameEntry2 nameentry2;
      // A null convertView means super inflated a new row. Recycled rows already carry their
      // holder and listener in the tag.
      if(view == null){
         itemholder = new ItemHolder();
         itemholder.view = (CheckBox)row.findViewById(2131296422);
         TextView textview = (TextView)row.findViewById(2131297160);
         int hintColor = host.hintColor;
         if(hintColor != -1)
            textview.setTextColor(hintColor);
         itemholder.view.setVisibility(View.VISIBLE);
         itemholder.view.setOnClickListener(new RowClickListener(this, itemholder, 4));
         CheckBox button = itemholder.view;
         if(button != null){
            ColorStateList tintColors = host.tintColors;
            if(tintColors != null)
               CompoundButtonCompat.setButtonTintList(button, tintColors);
         }
         row.setTag(itemholder);
      } else{
         itemholder = (ItemHolder)row.getTag();
      }
      nameentry2 = getItem(selectedPosition);
      // Updated on every bind so the row's listener acts on the item now shown, not the one the
      // row was created for.
      itemholder.position = selectedPosition;
      ImageView selectedMark = (ImageView)row.findViewById(2131296658);
      // The mark shows only for the ListView's single checked position.
      if(((ListView)parent).getCheckedItemPosition() == selectedPosition)
         selectedMark.setVisibility(View.VISIBLE);
      else
         selectedMark.setVisibility(View.GONE);
      itemholder.view.setChecked(nameentry2.checked);
      return row;
   }

   public final TagListFragment host;
}

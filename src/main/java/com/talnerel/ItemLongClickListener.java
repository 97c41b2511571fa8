package com.talnerel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a row of a DynamicListView starts dragging it: a copy of the row is drawn over
 * the list where the row was, and the row itself is hidden until the drop. Only the item rows
 * (ItemListAdapter2) in stored order are dragged, and only while a finger is down (not for the
 * menu opened after a drop in place); another press goes on to the context menu.
 */
public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final DynamicListView list;

    public ItemLongClickListener(DynamicListView list) {
        this.list = list;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DynamicListView list = this.list;
        if (list.activePointerId == -1 || !(list.getAdapter() instanceof ItemListAdapter2) || ((ItemListAdapter2) list.getAdapter()).sortMode != 0) {
            return false;
        }
        int pressed = list.pointToPosition(list.downX, list.downY);
        View row = list.getChildAt(pressed - list.getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        list.dragOffset = 0;
        list.lastPosition = pressed;
        list.dragItemId = list.getAdapter().getItemId(pressed);
        Bitmap copy = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(copy));
        list.hoverDrawable = new BitmapDrawable(list.getResources(), copy);
        list.originalBounds = new Rect(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        list.hoverBounds = new Rect(list.originalBounds);
        list.hoverDrawable.setBounds(list.hoverBounds);
        row.setVisibility(View.INVISIBLE);
        list.dragging = true;
        list.updateNeighbors(list.dragItemId);
        return true;
    }
}

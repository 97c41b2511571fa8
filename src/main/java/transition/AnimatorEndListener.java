package transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.talnerel.DynamicListView;

/**
 * Ends the drop of a dragged row (DynamicListView.stopDrag, kind 1): the row shows again in its
 * place and the floating copy and the drag ids are cleared. A row dropped where the long press
 * lifted it opens the list's context menu, which the long press took.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final DynamicListView list;
    public final View row;
    public final int kind;

    public AnimatorEndListener(DynamicListView list, View row, int kind) {
        this.list = list;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        list.aboveId = -1;
        list.dragItemId = -1;
        list.belowId = -1;
        if (row != null) {
            row.setVisibility(View.VISIBLE);
        }
        list.hoverDrawable = null;
        list.invalidate();
        if (row != null && list.getPositionForView(row) == list.lastPosition) {
            list.showContextMenuForChild(row);
        }
    }
}

package listeners;

import android.view.View;
import android.widget.CheckBox;

import com.braladex.MemDatabase;
import com.talnerel.AbstractPagerActivity;
import com.talnerel.FileBrowserFragment;
import com.talnerel.FileListAdapter;
import com.talnerel.GridItemHolder;
import com.talnerel.ItemListAdapter2;
import com.talnerel.ItemListFragment;
import com.talnerel.ListItem;
import com.talnerel.ItemRecord;
import com.talnerel.RowHolder;

/**
 * The click on a row's checkbox in a list adapter; kind names the list (the adapter and the row
 * holder it was built with). Kind 1, the file picker (FileListAdapter, RowHolder): the row's file
 * is marked or unmarked in the page's book (cmd 52 "2,'folder','name'" / "-2,'folder','name'")
 * and the page's count is updated.
 */
public final class RowClickListener implements View.OnClickListener {
    public final Object adapter;
    public final Object holder;
    public final int kind;

    public RowClickListener(Object adapter, Object holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            FileListAdapter fileAdapter = (FileListAdapter) adapter;
            ItemRecord item = (ItemRecord) fileAdapter.getItem(((RowHolder) holder).state);
            FileBrowserFragment page = fileAdapter.settings;
            if (item == null || page.parentOid == null) {
                return;
            }
            boolean checked = ((CheckBox) view).isChecked();
            item.level = checked ? 1 : 0;
            MemDatabase db = (MemDatabase) AbstractPagerActivity.selectDatabase(page.position);
            db.exec(db.buildExecCommand(52, (checked ? "2,'" : "-2,'") + page.parentOid.replace("'", "''")
                    + "','" + item.label.replace("'", "''") + "'"));
            page.updateCount();
        } else if (kind == 3) {
            // The main screen's item rows (ItemListAdapter2, GridItemHolder): the row's item is
            // made active or not (cmd 7 "parent,id,4" / "parent,id,1", 6 and 3 on a secondary
            // page), as the footer's select-all does for every row, and the page is rebuilt.
            ItemListAdapter2 rows = (ItemListAdapter2) adapter;
            ListItem item = (ListItem) rows.getItem(((GridItemHolder) holder).state);
            ItemListFragment page = rows.fragment;
            boolean secondary = AbstractPagerActivity.isSecondaryAvailable(page.pagePosition);
            int code = ((CheckBox) view).isChecked() ? (secondary ? 6 : 4) : (secondary ? 3 : 1);
            MemDatabase db = (MemDatabase) AbstractPagerActivity.selectDatabase(page.pagePosition);
            db.exec(db.buildExecCommand(7, page.parentId + "," + item.id + "," + code));
            page.refreshCheckedItem(false, false);
        }
    }
}

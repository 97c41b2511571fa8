package listeners;

import android.view.View;
import android.widget.CheckBox;

import com.braladex.MemDatabase;
import com.talnerel.AbstractPagerActivity;
import com.talnerel.Candidate;
import com.talnerel.CheckHolder;
import com.talnerel.CheckableItemAdapter;
import com.talnerel.ItemChoiceAdapter;
import com.talnerel.ItemHolder;
import com.talnerel.NameEntry2;
import com.talnerel.TagListFragment;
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
        } else if (kind == 2) {
            // The class manager's rows (CheckableItemAdapter, CheckHolder): the row's class is
            // shown or hidden, and the hidden codes are stored again (setting 36).
            CheckableItemAdapter rows = (CheckableItemAdapter) adapter;
            ((Candidate) rows.getItem(((CheckHolder) holder).position)).selected = ((CheckBox) view).isChecked();
            rows.activity.applySelection(0);
        } else if (kind == 4) {
            // The tag pane's rows (ItemChoiceAdapter, ItemHolder): the row's tag is put on the note
            // or taken off (cmd 20 op 3, applied when the note is saved), and the clear button
            // follows the marks.
            ItemChoiceAdapter tags = (ItemChoiceAdapter) adapter;
            NameEntry2 entry = tags.getItem(((ItemHolder) holder).position);
            entry.checked = ((CheckBox) view).isChecked();
            TagListFragment.writeTagRecord(tags.host.noteInfo.id, tags.host.dbPath, entry.label);
            tags.host.updateTagSelection(0);
        }
    }
}

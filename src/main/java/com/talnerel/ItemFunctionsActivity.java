/*
 * Lists rows loaded from a database and lets the user edit them: each row can be recoloured
 * through a colour picker or deleted. Rows whose code lies in 1..99 carry a check box, and the
 * codes left unchecked are stored in settings under key 36. The database is opened by name when
 * the intent carries one, or is otherwise picked by index from the pager activity. Every edit
 * reads the list's single checked row, runs one command, refreshes the list, then calls
 * commitChanges, which processes and closes only named databases.
 */
package com.talnerel;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.base.AppUtils;

import app.colorpicker.ColorPickerDialog;
import app.colorpicker.ColorSelectedListener;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;


import format.SqlFormatter;

import java.util.ArrayList;

public class ItemFunctionsActivity extends ListenerHolder implements ColorSelectedListener {
    public static final int DEFAULT_CODE;
    /**
     * When set, the database is opened by this name and closed after each change. When null,
     * dbIndex selects a database kept open by the pager activity.
     */
    public String dbName;
    /**
     * Codes whose check box is cleared. They are loaded lazily from settings key 36 and replaced
     * whenever applySelection saves a new set.
     */
    public int[] hiddenCodes;
    public MonitoringEditText input;
    public ListView listView;
    public CheckBox selectAllBox;
    public int highlightColor = -1;
    public int dbIndex = 0;
    /**
     * Number of 1..99 rows currently checked; the select-all box is checked whenever it is above
     * 0.
     */
    public int enabledCount = 0;
    public final ItemClickRouter itemClickListener = new ItemClickRouter(4, this);

    static {
        DEFAULT_CODE = 0;
    }

    /**
     * Returns 0 when there is no database, no cursor or no fields. Otherwise it returns the
     * contrast tint of the first column of the first row of command 8 with "0,-1". A cursor, once
     * returned, is always closed.
     */
    public static int queryFirstValue(AbstractDatabase abstractDatabase) {
        int value = 0;
        if (abstractDatabase != null) {
            MemDatabase database = (MemDatabase) abstractDatabase;
            RSetCursor cursor = database.queryCursor(database.buildExecCommand(8, "0,-1"));
            if (cursor != null) {
                if (cursor.rset.fieldCount > 0) {
                    cursor.moveToFirst();
                    value = AppUtils.getContrastTint(cursor.getInt(0));
                }
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Returns the exec result, or -1 without a database. The mask drops the alpha byte, so
     * 0xFF336699 is sent as 3368601 followed by two NULL fields. The leading %s is passed with
     * string to formatCommand.
     */
    public static int saveColor(int n, AbstractDatabase abstractDatabase, String string) {
        int result;
        if (abstractDatabase != null) {
            MemDatabase database = (MemDatabase) abstractDatabase;
            database.getFlags(false);
            result = database.exec(database.formatCommand(21, SqlFormatter.concat(new StringBuilder("%s,"), n & 0xffffff, ",NULL") + ",NULL", string));
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * -1 clears the text. Any other value must be a valid position in an adapter that is already
     * set.
     */
    public final void showItemText(int n) {
        if (n == -1) {
            input.setText("");
        } else {
            input.setText(((Candidate) listView.getAdapter().getItem(n)).text);
        }
    }

    public final AbstractDatabase getDatabase() {
        String name = dbName;
        if (name != null) {
            return SettingsStore.openDatabase(name);
        }
        return AbstractPagerActivity.selectDatabase(dbIndex);
    }

    /**
     * Only codes 1..99 are toggleable, and other rows keep their selected flag as loaded. Each
     * toggleable row is selected unless its code is in hiddenCodes. With no rows, the method
     * returns null and leaves the select-all box unchecked.
     */
    public final CheckableItemAdapter createAdapter(AbstractDatabase abstractDatabase) {
        Candidate[] candidates = AbstractPagerActivity.loadItemRows(abstractDatabase);
        enabledCount = 0;
        CheckableItemAdapter adapter = null;
        if (candidates != null) {
            for (int i = 0; i < candidates.length; i++) {
                int code = candidates[i].endOffset;
                if (code >= 1 && code <= 99) {
                    boolean hidden = false;
                    // Settings are read only while hiddenCodes is still null, so a null result is
                    // retried on the next row and a non-null one is cached.
                    if (hiddenCodes != null || (hiddenCodes = SettingsStore.getInts(null, 36)) != null) {
                        for (int j = 0; j < hiddenCodes.length; j++) {
                            if (hiddenCodes[j] == code) {
                                hidden = true;
                                break;
                            }
                        }
                    }
                    candidates[i].selected = !hidden;
                    if (!hidden) {
                        enabledCount++;
                    }
                }
            }
            adapter = new CheckableItemAdapter(this, this, candidates);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        selectAllBox.setChecked(enabledCount > 0);
        return adapter;
    }

    /**
     * n below 0 unchecks every 1..99 row, n above 0 checks every one, and 0 keeps each row's flag;
     * the unchecked codes are then saved. For codes 3, 5 and 7 with 5 unchecked and n 0, codes
     * becomes [5] and enabledCount 2.
     */
    public final void applySelection(int n) {
        ArrayAdapter adapter = (CheckableItemAdapter) listView.getAdapter();
        ArrayList<Integer> hidden = new ArrayList<>();
        enabledCount = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Candidate item = (Candidate) adapter.getItem(i);
            int code = item.endOffset;
            if (code >= 1 && code <= 99) {
                if (n < 0) {
                    item.selected = false;
                } else if (n > 0) {
                    item.selected = true;
                }
                if (n == 0 && !item.selected || n < 0) {
                    hidden.add(code);
                } else {
                    enabledCount++;
                }
            }
        }
        int[] codes = new int[hidden.size()];
        for (int i = 0; i < hidden.size(); i++) {
            codes[i] = hidden.get(i);
        }
        SettingsStore.putInts(codes, 36);
        hiddenCodes = codes;
        selectAllBox.setChecked(enabledCount > 0);
    }

    /**
     * Databases picked by index are left open here; onPause processes their flags instead.
     */
    public final void commitChanges(AbstractDatabase abstractDatabase, boolean bl) {
        if (dbName != null && abstractDatabase != null) {
            if (bl) {
                abstractDatabase.processFlags(5);
            }
            ((MemDatabase) abstractDatabase).closeHandle(false);
        }
    }

    /**
     * Applies the picked colour to the checked row by sending the code, NULL and the 24-bit
     * colour. For code 4 and 0xFF336699 the command is "4,NULL,3368601". On success, the full
     * colour, alpha included, goes into the row's startOffset and the list is redrawn.
     */
    @Override
    public final void onColorSelected(int n) {
        int position = listView.getCheckedItemPosition();
        int code = ((Candidate) listView.getAdapter().getItem(position)).endOffset;
        AbstractDatabase abstractDatabase = getDatabase();
        int result;
        if (abstractDatabase != null) {
            String command = code + ",NULL," + (0xffffff & n);
            MemDatabase database = (MemDatabase) abstractDatabase;
            result = database.exec(database.buildExecCommand(16, command));
            if (result != -1) {
                ((Candidate) listView.getAdapter().getItem(position)).startOffset = n;
                listView.invalidateViews();
                AppUtils.showToastAndLog(this, getString(2131820978));
            }
        } else {
            result = -1;
        }
        commitChanges(abstractDatabase, result != -1);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // One id deletes the checked row and the other opens the colour picker as dialog 0;
        // onOptionsItemSelected handles the same two ids.
        if (itemId == 2131296494) {
            deleteItem();
        } else {
            if (itemId != 2131296930) {
                return super.onContextItemSelected(menuItem);
            }
            showDialog(0);
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate so that the inflated views use it.
        AbstractPagerActivity.applyTheme(this);
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            dbIndex = intent.getIntExtra("Index", 0);
            dbName = intent.getStringExtra("DBNM");
        }
        setContentView(2131492953);
        input = (MonitoringEditText) findViewById(2131296533);
        listView = (ListView) findViewById(2131296728);
        selectAllBox = (CheckBox) findViewById(2131297058);
        listView.setOnItemClickListener(itemClickListener);
        listView.setChoiceMode(1);
        registerForContextMenu(listView);
        Toolbar toolbar = (Toolbar) findViewById(2131296861);
        setToolbar(toolbar);
        ActionBar appBar = getAppBar();
        if (appBar != null) {
            appBar.setDisplayHomeAsUpEnabled(true);
        }
        int backgroundColor = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        int textColor = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);
        highlightColor = SettingsStore.getIntFrom(122, -1, SettingsStore.settingsDb);
        if (backgroundColor != -1) {
            ((LinearLayout) findViewById(2131296747)).setBackgroundColor(backgroundColor | 0xff000000);
            // Without a stored text colour, the input gets a tint that contrasts with the custom
            // background. An explicit text colour, applied below, overrides both.
            if (textColor == -1) {
                int tint = AppUtils.getContrastTint(backgroundColor);
                input.setTextColor(tint | 0xff000000);
            }
        }
        if (textColor != -1) {
            input.setTextColor(textColor | 0xff000000);
        }
        int barColor = SettingsStore.getIntFrom(124, -1, SettingsStore.settingsDb);
        String title = dbName + " - " + getString(2131821135);
        if (barColor != -1 && appBar != null) {
            appBar.setBackgroundDrawable(new ColorDrawable(barColor | 0xff000000));
        }
        setTitle(title);
        // colors[0] tints the button background and colors[1] colours the button text.
        int[] colors = AppUtils.getAccentAndTextColors(toolbar.getContext(), AbstractPagerActivity.isEvenSetting());
        ((ImageButton) findViewById(2131296391)).setOnClickListener(new ItemFunctionsClickListener(this, 0));
        Button button = (Button) findViewById(2131296395);
        button.setBackgroundTintList(ColorStateList.valueOf(colors[0]));
        button.setTextColor(colors[1]);
        button.setOnClickListener(new ItemFunctionsClickListener(this, 1));
        selectAllBox.setOnClickListener(new ItemFunctionsClickListener(this, 2));
        String name = dbName;
        AbstractDatabase abstractDatabase;
        if (name != null) {
            abstractDatabase = SettingsStore.openDatabase(name);
        } else {
            int index = dbIndex;
            // Database list is not loaded yet when the activity is started on its own
            if (AbstractPagerActivity.currentDb == null) {
                // Settings are initialised first; the pager's database is then opened and stored
                // as currentDb, where selectDatabase looks for it.
                SettingsStore.init(this);
                AbstractPagerActivity.currentDb = AbstractPagerActivity.openDatabase(true);
            }
            abstractDatabase = AbstractPagerActivity.selectDatabase(index);
        }
        CheckableItemAdapter adapter = createAdapter(abstractDatabase);
        if (adapter != null) {
            listView.setAdapter(adapter);
            // The first row starts checked so that the edit actions, which read the checked
            // position, have a target.
            listView.setItemChecked(0, true);
            showItemText(0);
        }
        // Passing false closes a named database without processing its flags, since nothing has
        // changed yet.
        commitChanges(abstractDatabase, false);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        // The long-pressed row becomes the checked one because the menu actions work on
        // getCheckedItemPosition.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        listView.setItemChecked(position, true);
        listView.invalidateViews();
        showItemText(position);
        getMenuInflater().inflate(2131623961, contextMenu);
    }

    @Override
    public final Dialog onCreateDialog(int n) {
        // Only dialog 0, the colour picker, exists; it opens on the checked row's colour made
        // opaque.
        if (n != 0) {
            return null;
        }
        int position = listView.getCheckedItemPosition();
        int color = ((Candidate) listView.getAdapter().getItem(position)).startOffset | 0xff000000;
        return new ColorPickerDialog(this, this, color);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131623961, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == 2131296494) {
            deleteItem();
        } else {
            if (menuItem.getItemId() != 2131296930) {
                return super.onOptionsItemSelected(menuItem);
            }
            showDialog(0);
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Sends message 3 to the shared session handler if one exists, then processes the flags of
        // an index-selected database, which commitChanges never does.
        Handler handler = AbstractPagerActivity.activeSession;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(3));
        }
        if (dbName == null) {
            AbstractDatabase abstractDatabase = AbstractPagerActivity.selectDatabase(dbIndex);
            if (abstractDatabase != null) {
                abstractDatabase.processFlags(5);
            }
        }
    }

    @Override
    public final void onPrepareDialog(int n, Dialog dialog, Bundle bundle) {
        // showDialog reuses the dialog built once by onCreateDialog, so the picker is reset to the
        // checked row's colour each time it opens.
        if (n == 0) {
            int position = listView.getCheckedItemPosition();
            int color = ((Candidate) listView.getAdapter().getItem(position)).startOffset | 0xff000000;
            ((ColorPickerDialog) dialog).selectColor(color);
        }
        super.onPrepareDialog(n, dialog, bundle);
    }

    public final void deleteItem() {
        int position = listView.getCheckedItemPosition();
        int code = ((Candidate) listView.getAdapter().getItem(position)).endOffset;
        AbstractDatabase abstractDatabase = getDatabase();
        // executeOrReport runs command 15 with the row's code; -1 means failure and leaves the
        // list as it was.
        int result = AbstractPagerActivity.executeOrReport(abstractDatabase, 15, SqlFormatter.prefixInt(code, ""), null, null, this);
        if (result != -1) {
            ArrayAdapter adapter = createAdapter(abstractDatabase);
            if (adapter != null) {
                listView.setAdapter(adapter);
                // The checked position is clamped to the new last row: deleting row 4 of 5 leaves
                // 4 rows, so row 3 becomes checked.
                if (position >= adapter.getCount()) {
                    position = adapter.getCount() - 1;
                }
                listView.setItemChecked(position, true);
                showItemText(position);
            }
            AppUtils.showToastAndLog(this, getString(2131820979));
        }
        commitChanges(abstractDatabase, result != -1);
    }
}

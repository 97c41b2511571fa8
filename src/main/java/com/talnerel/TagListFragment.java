/*
 * Shows a checkable list of '#' tags for one note. The tags come from the note's own database and
 * from every other database file in the settings directory, then are sorted and cut to one entry
 * per label. Static helpers open a database by path, run command 20 with a comma-separated
 * argument list whose leading number differs per helper, and close the handle. applyTitle must
 * supply the note and path, because refreshTags returns early without them. selectedCount follows
 * the checked entries and gates the action button.
 */
package com.talnerel;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.light.ComplexNoteActivityLight;

import command.CommandRunner;
import sorting.SortComparator;
import format.SqlFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Several editor callbacks here are stubs: no edit text, no note model and no page switching.
 */
public class TagListFragment extends androidx.fragment.app.Fragment implements NoteEditorCallbacks {
    /**
     * Cached resource strings; an empty value means not loaded yet, so the getters fill them on
     * first use.
     */
    public static String colorLabel = "";
    public static String tagLabel = "";
    public ColorStateList tintColors;
    public ListView listView;
    public EditText searchField;
    
    /**
     * Settings-backed options, where -1 is the default for a missing setting.
     */
    public int sizeOption = -1;
    public int colorMode = -1;
    public Button actionButton;
    public NoteItem noteInfo;
    /**
     * Number of checked tags; the action button is enabled only while this is positive.
     */
    public int selectedCount = 0;

    // Copies the first entry of each run of equal labels into array2 (if given) and returns the count.
    public static int dedupeTags(final NameEntry2[] array, final NameEntry2[] array2) {
        String label = "";

        int count = 0;
        for (int i = 0; i < array.length; ++i) {
            final String current = array[i].label;
            // Equal labels must be adjacent to merge; for example, #a, #a, #b gives 2 with entries
            // 0 and 2 copied, while #a, #b, #a gives 3.
            if (!current.equals(label)) {
                // A null target only counts, so callers size the output with one pass and fill it
                // with a second.
                if (array2 != null) array2[count] = array[i];
                ++count;
            }
            label = current;
        }
        return count;
    }
    
    public static void addTag(final String s, final String s2) {
        // Empty tags are ignored, and a missing '#' is added, so work and #work store the same
        // label; a null database skips the write.
        if (s2.length() > 0) {
            final AbstractDatabase openDatabase;
            if ((openDatabase = SettingsStore.openDatabase(s)) != null) {
                final MemDatabase memDatabase = (MemDatabase)openDatabase;
                memDatabase.exec(memDatabase.buildExecCommand(20, SqlFormatter.concat("2,'", escapeQuotes(s2.startsWith("#") ? s2 : "#".concat(s2)), "',NULL,NULL,NULL")));
                memDatabase.closeHandle(false);
            }
        }
    }

    public static void writeTagRecord(final int n, final String s, final String s2) {
        final AbstractDatabase openDatabase;
        if ((openDatabase = SettingsStore.openDatabase(s)) != null) {
            final MemDatabase memDatabase = (MemDatabase)openDatabase;
            // Non-null text writes leading field 3 with that text as given and no '#' added; null
            // writes field 4 with both cached labels and n.
            memDatabase.exec(memDatabase.buildExecCommand(20, (s2 != null) ? SqlFormatter.concat("3,'", escapeQuotes(s2), "',NULL,NULL,NULL") : "4,'" + getTagLabel() + "'," + n + ",NULL,'" + getColorLabel() + "'"));
            memDatabase.closeHandle(false);
        }
    }

    /**
     * Doubles single quotes so the value stays inside its quoted literal; it's becomes it''s.
     */
    private static String escapeQuotes(final String s) {
        return s.replace("'", "''");
    }

    public static String getTagLabel() {
        // Loaded once from a string resource through the global context, then reused.
        if (TagListFragment.tagLabel.length() == 0) {
            TagListFragment.tagLabel = MyContext.getContext().getResources().getString(2131821689);
        }
        return TagListFragment.tagLabel;
    }
    
    public static String getColorLabel() {
        if (TagListFragment.colorLabel.length() == 0) {
            TagListFragment.colorLabel = MyContext.getContext().getResources().getString(2131821690);
        }
        return TagListFragment.colorLabel;
    }
    
    public int hintColor = -1;
    public int textColor = -1;
    public int backgroundColor = -1;
    public String dbPath;

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Calls onCreate itself before inflating, then reads three settings, each with -1 as the
        // unset value.
        onCreate(bundle);
        
        final View inflate = layoutInflater.inflate(2131493089, viewGroup, false);
        colorMode = SettingsStore.getIntFrom(101, -1, SettingsStore.settingsDb);
        backgroundColor = SettingsStore.getIntFrom(102, -1, SettingsStore.settingsDb);
        sizeOption = SettingsStore.getIntFrom(146, -1, SettingsStore.settingsDb);
        
        // The hint color comes from the background and color mode. A set background gets full
        // alpha for the text, so 0x00336699 becomes 0xFF336699; otherwise the text reuses the hint
        // color.
        final int n = hintColor = ComplexNoteFragment.resolveColor(backgroundColor, colorMode);
        textColor = backgroundColor != -1 ? (0xFF000000 | backgroundColor) : n;
        
        if (sizeOption != -1) {
            final float density = getResources().getDisplayMetrics().density;
        }
        
        listView = (ListView)inflate.findViewById(2131297155);
        
        (actionButton = (Button)inflate.findViewById(2131296427)).setTextColor(AbstractPagerActivity.isEvenSetting() ? -1 : -10066330);
        // Both buttons share InputClickListener and are told apart by the codes 0 and 1.
        actionButton.setOnClickListener(new InputClickListener(this, 0));
        
        ((ImageButton)inflate.findViewById(2131296384)).setOnClickListener(new InputClickListener(this, 1));
        ListView listView = this.listView;

        final MultiTextWatcher textWatcher = new MultiTextWatcher();
        textWatcher.target = listView;

        searchWatcher = textWatcher;
        (searchField = (EditText)inflate.findViewById(2131296533)).addTextChangedListener(searchWatcher);
        searchField.setOnEditorActionListener(editorActionListener);
        // Choice mode 1 is ListView.CHOICE_MODE_SINGLE.
        this.listView.setChoiceMode(1);
        
        // Custom field colors and the tint list apply only when a hint color was resolved.
        if (hintColor != -1) {
            searchField.setTextColor(textColor);
            searchField.setHintTextColor(hintColor);
            tintColors = ItemListFragment.getTintList(getActivity(), hintColor);
        }

        // On first creation this returns at once unless applyTitle has already set the path.
        refreshTags();
        return inflate;
    }
    
    public MultiTextWatcher searchWatcher;
    public final EditorActionHandler editorActionListener = new EditorActionHandler(4, this);

    /**
     * A negative n unchecks every entry, a positive n checks every entry, and 0 keeps each entry's
     * flag; the resulting count gates the action button.
     */
    public final void updateTagSelection(final int n) {
        final ItemChoiceAdapter itemChoiceAdapter = (ItemChoiceAdapter)this.listView.getAdapter();
        final ArrayList<Integer> list = new ArrayList<Integer>();
        selectedCount = 0;
        
        for (int i = 0; i < itemChoiceAdapter.getCount(); ++i) {
            final NameEntry2 nameEntry2 = itemChoiceAdapter.getItem(i);
            final int order = nameEntry2.order;
            
            if (n < 0) {
                nameEntry2.checked = false;
            }
            else if (n > 0) {
                nameEntry2.checked = true;
            }
            
            // An entry counts when n > 0, or when n == 0 and it is checked; for example, n = 0
            // with two of three checked gives 2, and a negative n gives 0.
            if ((n != 0 || nameEntry2.checked) && n >= 0) {
                ++selectedCount;
            }
            else {
                list.add(order);
            }
        }
        final int[] array = new int[list.size()];
        for (int j = 0; j < list.size(); ++j) {
            array[j] = list.get(j);
        }
        this.actionButton.setEnabled(selectedCount > 0);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Requires the host to be a ComplexNoteActivityLight; its first two palette colors replace
        // the button tint and text color set in onCreateView.
        final int[] colorPalette = ((ComplexNoteActivityLight)this.getActivity()).colorPalette;
        this.actionButton.setBackgroundTintList(ColorStateList.valueOf(colorPalette[0]));
        this.actionButton.setTextColor(colorPalette[1]);
    }

    public final void refreshTags() {
        // noteInfo must also be set before this point, since its id is read directly.
        if (listView == null || dbPath == null) return;
        
        selectedCount = 0;
        final androidx.fragment.app.FragmentActivity s = this.getActivity();
        final int a = this.noteInfo.id;
        final ArrayList<NameEntry2> list = new ArrayList<NameEntry2>();
        
        // Only the note's own database is queried with the note id; other files use -1, and the
        // loop skips the current file so it is not read twice.
        loadTags(list, this.dbPath, a);
        final Group[] listDbFiles = AbstractPagerActivity.listDbFiles(s, new File(SettingsStore.dbPath), false, AbstractPagerActivity.getSampleNames(1));
        if (listDbFiles != null) {
            for (int i = 0; i < listDbFiles.length; ++i) {
                if (!this.dbPath.equals(listDbFiles[i].name)) {
                    loadTags(list, listDbFiles[i].name, -1);
                }
            }
        }
        
        NameEntry2[] array = null;
        if (list.size() > 0) {
            final NameEntry2[] array2 = new NameEntry2[list.size()];
            for (int j = 0; j < array2.length; ++j) {
                array2[j] = list.get(j);
            }
            
            // Sorting lets dedupeTags merge equal labels, which works only when they are adjacent;
            // the copy that sorts first is kept, along with its checked flag.
            Arrays.sort(array2, new SortComparator(17));
            
            final int dedupeTags = dedupeTags(array2, null);
            array = new NameEntry2[dedupeTags];
            if (dedupeTags > 0) {
                dedupeTags(array2, array);
            }
        }
        
        // With no tags, the adapter stays null, the list keeps its previous adapter, and the
        // button is disabled because selectedCount is 0.
        ItemChoiceAdapter itemChoiceAdapter = null;
        if (array != null) {
            for (int n = 0; n < array.length; ++n) {
                if (array[n].checked) {
                    ++selectedCount;
                }
            }
            
            itemChoiceAdapter = new ItemChoiceAdapter(this, this.getActivity(), array);
            itemChoiceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        
        this.actionButton.setEnabled(selectedCount > 0);
        if (itemChoiceAdapter != null) {
            this.listView.setAdapter(itemChoiceAdapter);
        }
    }

    @Override
    public final void applyTitle(final NoteItem noteInfo, final String dbPath) {
        this.dbPath = dbPath;
        this.noteInfo = noteInfo;
        this.refreshTags();
    }

    public static void loadTags(final ArrayList list, final String s, final int n) {
        final AbstractDatabase openDatabase;
        if ((openDatabase = SettingsStore.openDatabase(s)) != null) {
            final MemDatabase memDatabase = (MemDatabase)openDatabase;
            // Databases whose flags value is below 5 are not queried, but their handle is still
            // closed.
            if (memDatabase.getFlags(false) >= 5) {
                final RSetCursor queryCursor;
                if ((queryCursor = memDatabase.queryCursor(memDatabase.buildExecCommand(20, "1,'" + getTagLabel() + "'," + n + ",NULL,'" + getColorLabel() + "'"))) != null) {
                    if (queryCursor.rset.fieldCount > 0) {
                        queryCursor.moveToFirst();
                        while (!queryCursor.isAfterLast()) {
                            final String string = queryCursor.getString(0);
                            // Rows not starting with '#' are dropped; the second column becomes
                            // the order and marks the entry checked when it equals 1.
                            if (string.startsWith("#")) {
                                final NameEntry2 nameEntry2 = new NameEntry2();
                                nameEntry2.label = string;
                                nameEntry2.order = queryCursor.getInt(1);
                                nameEntry2.checked = (nameEntry2.order == 1);
                                list.add(nameEntry2);
                            }
                            queryCursor.moveToNext();
                        }
                    }
                    queryCursor.close();
                }
            }
            memDatabase.closeHandle(false);
        }
    }

    @Override
    public final EditText getEditText() {
        return null;
    }
    
    @Override
    public final ListItem getNoteModel() {
        return null;
    }
    
    /**
     * The && skips the command when noteInfo is null, and the OR sets one bit while keeping the
     * other flags; the same object, or null, is returned.
     */
    @Override
    public final NoteItem getCurrentFolder() {
        // Marks the note item when the command reports a positive count.
        if (noteInfo != null && CommandRunner.count(20, SettingsStore.dbPath, dbPath, "5") > 0) {
            noteInfo.chkFlags |= 0x10000000;
        }
        return noteInfo;
    }
    
    @Override
    public final void setCurrentPage(final int n) {
    }
}

/*
 * Checks item classes and note tags against a book named Plans that holds one note made in setUp.
 * Each test drives a real screen, such as the class manager, the item settings page or a pane of
 * the note editor, and then reads the result back from the book. It reads rows through
 * loadItemRows, not through the screen, so every assertion sees what was actually stored. Setup
 * must run prepare before newBook, and the statics that TestStorage keeps are dropped after each
 * test so that no book or setting carries over.
 */
package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import app.colorpicker.ColorPickerDialog;
import app.colorpicker.RgbInputDialog;

import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.light.ComplexNoteActivityLight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Item classes (class manager, colour picker, item settings) and a note's tags, on a book made for the test. */
@RunWith(RobolectricTestRunner.class)
public class ItemClassesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MemDatabase db;
    /**
     * Id of the note created in setUp, which the settings page and the note editor panes are
     * opened on.
     */
    private int oid;

    @Before
    public void setUp() throws Exception {
        // Background AsyncTasks run at once on the calling thread, so whatever they load is
        // already in place when a test reads the screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestStorage.prepare(context);
        db = TestStorage.newBook("Plans");
        // The command's result cursor holds the new note's id in column 0 of its first row, and
        // the cursor is closed as soon as that id has been read.
        RSetCursor cursor = db.queryCursor(db.formatCommand(14, "0,1,0,%s", "hello"));
        cursor.moveToFirst();
        oid = cursor.getInt(0);
        cursor.close();
    }

    @After
    public void forgetStatics() {
        TestStorage.forgetStatics();
    }

    private Candidate row(int position) {
        // Reloads every item row from the book on each call. Position 19 is where the first class
        // added after the book's own rows lands, and its endOffset reads 100 there.
        return AbstractPagerActivity.loadItemRows(db)[position];
    }

    @Test
    public void classIsAddedRenamedRecolouredHiddenAndDeleted() {
        ItemFunctionsActivity screen = Robolectric.buildActivity(ItemFunctionsActivity.class,
                new Intent(context, ItemFunctionsActivity.class).putExtra("DBNM", "Plans")).setup().get();
        // The back button stores the input text as a new class, which is why row 19 reads Work
        // afterwards.
        screen.input.setText("Work");
        screen.findViewById(R.id.back_button).performClick();
        assertEquals("Work", row(19).text);
        assertEquals(100, row(19).endOffset);

        screen.input.setText("Job");
        // With that class still current, the action button renames it in place, so the same row 19
        // now reads Job.
        screen.findViewById(R.id.action_button).performClick();
        assertEquals("Job", row(19).text);

        // recolour: the picker's RGB entry, then a tap on the wheel's centre
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_recolor));
        // The third child next to the hex field opens the RGB dialog, which then becomes the
        // latest dialog.
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) picker.hexText.getParent()).getChildAt(2).performClick();
        RgbInputDialog rgb = (RgbInputDialog) ShadowDialog.getLatestDialog();
        rgb.redInput.setText("51");
        rgb.greenInput.setText("102");
        rgb.blueInput.setText("153");
        rgb.findViewById(R.id.diag_rgb_white).performClick();
        // Drains the main looper so that anything the RGB click posted has run before the wheel is
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        // This is an ACTION_UP at the wheel's centre with zero times and a zero meta state. As the
        // next assertion shows, it stores the colour that was entered as RGB.
        picker.wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picker.wheel.centerX, picker.wheel.centerY, 0));
        // The values 51, 102 and 153 are 0x33, 0x66 and 0x99, so the class colour held in
        // startOffset is 0x336699.
        assertEquals(0x336699, row(19).startOffset);

        // the box of class 1 (the second row) hides it (setting 36)
        screen.listView.getAdapter().getView(1, null, screen.listView).findViewById(R.id.check_box).performClick();
        assertEquals(1, SettingsStore.getInts(null, 36)[0]);

        // Deleting the current class removes its row and leaves 19 rows, at indices 0 to 18.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
        assertEquals(19, AbstractPagerActivity.loadItemRows(db).length);

        // its box shows it again, and the list rebuilt after an add keeps it shown
        screen.listView.getAdapter().getView(1, null, screen.listView).findViewById(R.id.check_box).performClick();
        screen.findViewById(R.id.back_button).performClick();
        // The adapter's item is a Candidate whose selected flag follows the check box.
        assertTrue(((Candidate) screen.listView.getAdapter().getItem(1)).selected);
    }

    @Test
    public void classSetInItemSettingsCountsInTheClassList() {
        // Class 100 is written straight into the classes table, so no screen is needed to add it.
        db.exec("INSERT INTO classes (id, name, color, flags) VALUES (100, 'Work', 0, 0)");
        // The extras give the page this note's id, class 100 and flags 0.
        ItemSettingsActivity screen = Robolectric.buildActivity(ItemSettingsActivity.class,
                new Intent(context, ItemSettingsActivity.class).putExtra("DBNM", "Plans").putExtra("mode", 2)
                        .putExtra("oid", oid).putExtra("cls", 100).putExtra("flg", 0L)).setup().get();
        CustomSettingsFragment page = (CustomSettingsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.customSettings);
        // Ticking the first check and saving sets bit 0x1000000 (1 << 24) in the note's flags,
        // which the last assertion reads back.
        page.firstCheck.setChecked(true);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.save_it));
        // After the save, the class at row 1 counts no item and class 100 at row 19 counts one.
        assertEquals(0, row(1).score);
        assertEquals(1, row(19).score);
        assertEquals(0x1000000L, ComplexNoteActivityLight.loadNote(db, oid).flags);
    }

    /** The note in the editor, with the pane of a bottom-bar entry shown. */
    private ComplexNoteActivityLight openPane(int navId) {
        ComplexNoteActivityLight note = Robolectric.buildActivity(ComplexNoteActivityLight.class,
                new Intent(context, ComplexNoteActivityLight.class).putExtra("CNMode", 1)
                        .putExtra("CompNoteOid", oid).putExtra("CNDBName", "Plans")).setup().get();
        // Runs the work posted while the editor was set up before the bottom bar is switched.
        shadowOf(Looper.getMainLooper()).idle();
        note.bottomNav.setSelectedItemId(navId);
        return note;
    }

    @Test
    public void tagIsAddedFilteredAndSavedOnTheNote() throws InterruptedException {
        // The bottom-bar entry with this id puts a TagListFragment into textEditFragment.
        ComplexNoteActivityLight note = openPane(2131296333);
        TagListFragment tags = (TagListFragment) note.textEditFragment;
        // The empty name is added as well. Only two rows follow, so an empty tag is not listed.
        for (String name : new String[]{"work", "home", ""}) {
            tags.searchField.setText(name);
            tags.getView().findViewById(R.id.tag_add_button).performClick();
        }
        ListView list = tags.listView;
        assertEquals(2, list.getAdapter().getCount());

        tags.searchField.setText("wo");
        // The filtered list arrives after a delay. The loop polls up to 100 times, 20 ms apart
        // (about 2 s at most), and drains the looper each time until one row is left.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Tags are listed with a leading #.
        assertEquals("#work", list.getAdapter().getItem(0).toString());

        // put on the note with its box, kept when the note is saved
        list.getAdapter().getView(0, null, list).findViewById(R.id.check_box).performClick();
        // Leaving the editor asks for confirmation. Its positive button saves, and the looper is
        // drained so the save has finished before the book is queried.
        note.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the tag pane's own query (mn_tags 1): each tag of the book, 1 when it is on the note
        RSetCursor saved = db.queryCursor(db.buildExecCommand(20, "1,NULL," + oid + ",NULL,NULL"));
        StringBuilder onNote = new StringBuilder();
        // Column 0 holds the tag name and column 1 is 1 for each tag on the note. Concatenating
        // only those names means the expected string also proves that no other tag is on the note.
        for (saved.moveToFirst(); !saved.isAfterLast(); saved.moveToNext()) {
            if (saved.getInt(1) == 1)
                onNote.append(saved.getString(0));
        }
        saved.close();
        assertEquals("#work", onNote.toString());
    }

    @Test
    public void aColourPickedInTheNotesClassPaneBecomesANewClassOfTheNote() {
        ComplexNoteActivityLight note = openPane(2131296330);
        // The pane with this id is an ItemFragment, and its btnOrder button opens the colour
        // picker.
        ItemFragment pane = (ItemFragment) note.textEditFragment;
        pane.getView().findViewById(R.id.btnOrder).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // A tap at the wheel centre, with no RGB entry made, closes the pick. A new class with
        // endOffset 100 appears at row 19, and the note's type becomes 100.
        picker.wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picker.wheel.centerX, picker.wheel.centerY, 0));
        assertEquals(100, row(19).endOffset);
        assertEquals(100, pane.m_curf.type);
        // the class colour lies behind the title coloured for it
        assertEquals(row(19).startOffset | 0xff000000, ((ColorDrawable) ((ViewGroup) pane.m_title.getParent()).getBackground()).getColor());
    }

    @Test
    public void aNoteGivenAnotherClassInTheColoursPaneShowsItsColourInTheMainList() throws InterruptedException {
        // class Night (#14143C), picked in the note editor's Colours pane, then Done
        db.exec("INSERT INTO classes (id, name, color, flags) VALUES (100, 'Night', " + 0x14143C + ", 0)");
        ComplexNoteActivityLight note = openPane(2131296330);
        // This is the class list of the note's Colours pane.
        ListView classes = ((ItemFragment) note.textEditFragment).m_lv;
        int night = 0;
        // Finds Night's row by the 100 in its endOffset instead of assuming its position.
        while (((Candidate) classes.getAdapter().getItem(night)).endOffset != 100)
            night++;
        // A click with no view at that position selects Night for the note, and Done then saves
        // it.
        classes.performItemClick(null, night, 0);
        note.toolbar.getMenu().performIdentifierAction(R.id.menu_done, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting 0 names the book that the main screen opens.
        SettingsStore.setString(0, "Plans");
        ListView list = TestStorage.startMainScreen(null).getCurrentPage().listView;
        // The note is row 0 of the main list. Its background is Night's colour with full alpha, so
        // 0x14143C becomes 0xff14143C.
        assertEquals(0xff14143C, ((ColorDrawable) list.getAdapter().getView(0, null, list).getBackground()).getColor());
    }
}

package com.talnerel.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;

import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.SettingsStore;
import com.talnerel.TestStorage;
import com.talnerel.TextRowHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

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

/** The note editor: a note opened as the main screen opens it, edited, saved and read back; its menus; a deep link; a gone note. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void forgetStatics() {
        TestStorage.forgetStatics();
    }

    // A book made from the template, with one note; gives the note's oid.
    private int book(String name, String text) {
        TestStorage.prepare(context);
        MemDatabase db = TestStorage.newBook(name);
        RSetCursor cursor = db.queryCursor(db.formatCommand(14, "0,0,0,%s", text));
        cursor.moveToFirst();
        int oid = cursor.getInt(0);
        cursor.close();
        return oid;
    }

    private ComplexNoteActivityLight open(Class<? extends ComplexNoteActivityLight> screen, Intent intent) {
        ComplexNoteActivityLight activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // "hello world" edited to "hello there" in edit mode 1, as AbstractPagerActivity.startComplexNote starts it,
    // then left: the editor asks, and Yes saves the edit.
    private void editAndLeave(Consumer<ComplexNoteActivityLight> leave) {
        int oid = book("Plans", "hello world");
        ComplexNoteActivityLight activity = open(ComplexNoteActivityLight.class,
                new Intent(context, ComplexNoteActivityLight.class).putExtra("CNMode", 1)
                        .putExtra("CompNoteOid", oid).putExtra("CNDBName", "Plans"));
        TextRowHolder row = (TextRowHolder) activity.noteFragment.recyclerView.findViewHolderForAdapterPosition(1);
        row.editText.setText("hello there");

        leave.accept(activity);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(activity.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hello there", ComplexNoteActivityLight.loadNote(SettingsStore.openDatabase("Plans"), oid).text);
    }

    @Test
    public void editedTextIsSavedAfterAsking() {
        editAndLeave(ComplexNoteActivityLight::onBackPressed);
    }

    // Up in the toolbar asks too.
    @Test
    public void upAsksBeforeLeavingEditedText() {
        editAndLeave(activity -> activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void shownMenuEntriesRun() {
        int oid = book("Plans", "hello world");
        // the text editor (Edit on the open note), then each pane of its bottom bar
        for (int pane : new int[]{0, R.id.nav_pane, R.id.nav_colors, R.id.nav_dates, R.id.nav_events}) {
            Menu menu = editor(oid, pane).toolbar.getMenu();
            List<Integer> shown = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    shown.add(menu.getItem(i).getItemId());
                }
            }
            assertTrue(shown.contains(R.id.menu_done));
            for (int entry : shown) {
                assertTrue(editor(oid, pane).toolbar.getMenu().performIdentifierAction(entry, 0));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    // The note opened from the list, Edit, and the pane picked in the bottom bar (0: the text editor).
    private ComplexNoteActivityLight editor(int oid, int pane) {
        ComplexNoteActivityLight activity = open(ComplexNoteActivityLight.class,
                new Intent(context, ComplexNoteActivityLight.class).putExtra("CompNoteOid", oid).putExtra("CNDBName", "Plans"));
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_new, 0);
        shadowOf(Looper.getMainLooper()).idle();
        if (pane != 0) {
            activity.bottomNav.setSelectedItemId(pane);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void deepLinkOpensSampleNote() {
        // as the app's very first start: only the device's storage is there
        TestStorage.mountStorage(context);
        ComplexNoteActivityLight activity = open(NoteDeepLinksActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.notebook-apps.example/apps/node/420"), context, NoteDeepLinksActivity.class));
        assertEquals(0, ComplexNoteActivityLight.editMode);
        assertEquals("sample", activity.dbName);
        assertEquals(2216, activity.noteFragment.pageId);
        assertEquals("A note holds text, pictures and files: tap it to open it", activity.noteFragment.adapter.noteModel.text);
        // A link the app doesn't know closes at once.
        assertTrue(open(NoteDeepLinksActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.notebook-apps.example/apps/node/unknown"), context, NoteDeepLinksActivity.class)).isFinishing());
    }

    @Test
    public void goneNoteShowsNothing() {
        book("Plans", "hello world");
        ComplexNoteActivityLight activity = open(ComplexNoteActivityLight.class,
                new Intent(context, ComplexNoteActivityLight.class).putExtra("CompNoteOid", 999)
                        .putExtra("CNDBName", "Plans"));
        assertNull(activity.noteFragment.adapter);
    }
}

package com.talnerel.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.base.AppUtils;

import com.braladex.MemDatabase;
import com.talnerel.AbstractPagerActivity;
import com.talnerel.CounterFragment;
import com.talnerel.DirAndFileActivity;
import com.talnerel.Group;
import com.talnerel.ItemRecord;
import com.talnerel.PracticeDialog;
import com.talnerel.R;
import com.talnerel.SettingsStore;
import com.talnerel.TestStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Books through the main screen's drawer and dialogs: new, a refused name, rename, delete, export and restore; shared text and files. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivityLight main;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestStorage.prepare(context);
        MemDatabase db = TestStorage.newBook("Plans");
        db.queryCursor(db.formatCommand(14, "0,0,0,%s", "Milk")).close();
        db.closeHandle(false);
        SettingsStore.setString(0, "Plans");
        start();
    }

    // Starts the screen (again, as a book opened in a dialog restarts it) and lets its loader finish.
    private void start() throws InterruptedException {
        start(null);
    }

    private void start(Intent intent) throws InterruptedException {
        main = TestStorage.startMainScreen(intent);
        // Its commit thread (DBComm) holds the book for 3 s after the last write.
        for (int i = 0; i < 100 && AbstractPagerActivity.currentDb.refCount > 1; i++) {
            Thread.sleep(100);
        }
    }

    @After
    public void forgetStatics() {
        TestStorage.forgetStatics();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drawer(long id) {
        ListAdapter entries = main.drawerList.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (entries.getItemId(i) == id) {
                main.drawerList.performItemClick(null, i, id);
            }
        }
        idle();
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Drawer 2, a choice in dialog 3, then dialog 4 with the name typed.
    private void newBook(String name) {
        drawer(2);
        main.radioGroup.getChildAt(0).performClick();
        idle();
        name(name);
        ok();
    }

    // Types into the name field of the dialog shown (4 or 26).
    private static void name(String name) {
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(2131296485)).setText(name);
    }

    // Drawer 1 (dialog 1) with the book chosen in its list, then a button of its layout (0: none).
    private void bookButton(String name, int button) {
        drawer(1);
        pick(name);
        if (button != 0) {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
            idle();
        }
    }

    // Chooses the book in the list of the book dialog shown (1 or 18).
    private static void pick(String name) {
        Spinner books = ShadowAlertDialog.getLatestAlertDialog().findViewById(2131296732);
        for (int i = 0; i < books.getCount(); i++) {
            if (((Group) books.getItemAtPosition(i)).name.equals(name)) {
                books.setSelection(i);
            }
        }
        idle();
    }

    // View: two books. The right page's book button (dialog 18), the book picked, OK.
    private void secondBook(String name) {
        ((CounterFragment) main.getNextPage()).actionButton.performClick();
        idle();
        pick(name);
        ok();
    }

    private static boolean book(String name) {
        return new File(SettingsStore.dbPath, name + ".db").isFile();
    }

    @Test
    public void makesRenamesAndDeletesABook() throws Exception {
        drawer(2); // a new book, cancelled
        main.radioGroup.getChildAt(0).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
        newBook("Trip");
        assertTrue(book("Trip") && main.isFinishing());
        start();
        assertEquals("Trip", AbstractPagerActivity.currentDb.getFileName());
        newBook("sample2"); // names the app keeps for itself are refused
        assertFalse(book("sample2") || main.isFinishing());
        bookButton("Trip", 2131296394); // rename (dialog 26)
        main.fileNameEdit.setText("Journey");
        ok();
        assertTrue(book("Journey") && !book("Trip") && main.isFinishing());
        start();
        assertEquals("Journey", AbstractPagerActivity.currentDb.getFileName());
        bookButton("Plans", 0); // open (dialog 1's OK)
        ok();
        start();
        assertEquals("Plans", AbstractPagerActivity.currentDb.getFileName());
        bookButton("Journey", 2131296389); // delete (dialog 7, then its confirmation)
        ok();
        ok();
        assertTrue(!book("Journey") && book("Plans"));
    }

    @Test
    public void refusesARenameOntoAnotherBookAndKeepsBoth() throws Exception {
        TestStorage.newBook("Trip").closeHandle(false);
        bookButton("Plans", 2131296394); // the open book
        main.fileNameEdit.setText("Trip");
        ok();
        assertTrue(book("Trip") && book("Plans"));
        assertTrue(main.isFinishing() && AbstractPagerActivity.pendingDb.handle != 0L); // reopened, as a renamed book is
    }

    // Dialog 4 built before dialog 26 on one screen: the new book's OK reads the field shown.
    @Test
    public void makesANewBookAfterARenameOnTheSameScreen() throws Exception {
        TestStorage.newBook("Trip").closeHandle(false);
        drawer(2); // a new book, cancelled
        main.radioGroup.getChildAt(0).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        bookButton("Trip", 2131296394); // a book not open renamed: the screen stays
        name("Journey");
        ok();
        assertTrue(book("Journey") && !main.isFinishing());
        newBook("Home");
        start(); // the screen restarts in the new book
        assertEquals("Home", AbstractPagerActivity.currentDb.getFileName());
    }

    // View: two books. Dialog 1 built, then dialog 18 (the right page's book button) used: dialog 1 opens the book picked in it.
    @Test
    public void opensTheBookPickedAfterTheSecondBookDialog() throws Exception {
        TestStorage.newBook("Work").closeHandle(false);
        shadowOf(main).clickMenuItem(2131296740);
        start();
        drawer(1); // the book dialog, cancelled
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        secondBook("Work");
        assertEquals("Work", AbstractPagerActivity.secondaryDatabase.getFileName());
        bookButton("Work", 0);
        ok();
        start();
        assertEquals("Work", AbstractPagerActivity.currentDb.getFileName());
    }

    // View: two books. Dialog 18 picks Work, then the open book, then Work again: the open book stays open, its options menu filled.
    @Test
    public void keepsTheOpenBookOpenAfterItWasTheSecondBook() throws Exception {
        TestStorage.newBook("Work").closeHandle(false);
        shadowOf(main).clickMenuItem(2131296740);
        start();
        for (String name : new String[] {"Work", "Plans", "Work"}) {
            secondBook(name);
        }
        main.invalidateOptionsMenu();
        idle();
        assertTrue(((Toolbar) main.findViewById(2131296861)).getMenu().size() > 0);
    }

    @Test
    public void exportsAndRestoresABook() throws Exception {
        main.showDialog(23); // the export's format: one of the two, the content boxes only with the first
        idle();
        assertTrue(main.noneRadio.isChecked());
        main.firstOptionRadio.performClick();
        assertFalse(main.noneRadio.isChecked());
        assertFalse(main.checkSearch.isEnabled());
        drawer(5); // export (dialog 9) to the app's folder
        main.appDirRadio.setChecked(true);
        ok();
        assertTrue(new File(context.getExternalFilesDir(null), "Plansdata.db").isFile());
        MemDatabase plans = (MemDatabase) AbstractPagerActivity.currentDb;
        plans.queryCursor(plans.formatCommand(14, "0,0,0,%s", "Bread")).close();
        plans.exec("INSERT INTO blobs (owner, name, data) VALUES (1, 'label.txt', CAST('Fresh' AS BLOB))");
        drawer(5); // a second export there replaces the first; with an attachment it asks the format (dialog 23)
        ok();
        ok();
        bookButton("Plans", 2131296389); // delete the open book
        ok();
        ok();
        assertFalse(book("Plans"));
        main.showDialog(5); // restore (nothing in the app shows dialog 5) of the backup chosen
        idle();
        main.categorySpinner.setSelection(0);
        ok();
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Plans");
        assertEquals(2, db.queryInt("SELECT COUNT(*) FROM objects WHERE text IN ('Milk', 'Bread')"));
        assertEquals(0, db.queryInt("SELECT COUNT(*) FROM blobs"));
    }

    @Test
    public void takesSharedText() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Bread");
        start(share);
        assertEquals("Bread", main.editor.getText().toString());
    }

    @Test
    public void importsASharedFile() throws Exception {
        File file = new File(context.getCacheDir(), "eggs.txt");
        Files.write(file.toPath(), "Eggs".getBytes());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(FileProvider.getUriForFile(context, "com.mwmemo.light.files", file));
        start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris));
        shadowOf(main).clickMenuItem(2131296736); // into the open page
        idle();
        Thread.sleep(1000); // DbBlobTask writes on the thread pool
        idle();
        // One file alone takes another way (DbBlobTask).
        File ham = new File(context.getCacheDir(), "ham.txt");
        Files.write(ham.toPath(), "Ham".getBytes());
        start(new Intent(Intent.ACTION_SEND).setType("text/*")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.mwmemo.light.files", ham)));
        shadowOf(main).clickMenuItem(2131296736);
        idle();
        Thread.sleep(1000);
        idle();
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Plans");
        assertEquals(1, db.queryInt("SELECT COUNT(*) FROM blobs WHERE name = 'eggs.txt' AND CAST(data AS TEXT) = 'Eggs'"));
        assertEquals(1, db.queryInt("SELECT COUNT(*) FROM blobs WHERE name = 'ham.txt' AND CAST(data AS TEXT) = 'Ham'"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsThePreviewOfASharedFile() throws Exception {
        File file = new File(context.getCacheDir(), "sun.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        assertEquals(View.VISIBLE, main.lowerPanel.getVisibility());
        // The thumbnail is made for the size of its view.
        assertTrue(main.previewImage.getWidth() > 0);
        assertTrue(main.previewImage.getDrawable().getIntrinsicWidth() >= main.previewImage.getWidth());
        // A file that is no image shows its type's icon, drawn at that size.
        File pdf = new File(context.getCacheDir(), "plan.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        start(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)));
        assertEquals(main.previewImage.getWidth(), main.previewImage.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void pastesACopyOfAnItemOfAnotherBook() throws Exception {
        MemDatabase plans = (MemDatabase) AbstractPagerActivity.currentDb; // Milk > Full cream (with an attachment) > 2 litres
        plans.queryCursor(plans.formatCommand(14, "1,0,0,%s", "Full cream")).close();
        plans.queryCursor(plans.formatCommand(14, "2,0,0,%s", "2 litres")).close();
        plans.exec("INSERT INTO blobs (owner, name, data) VALUES (2, 'label.txt', CAST('Fresh' AS BLOB))");
        AbstractPagerActivity.updateLastSync2(1, 0, "Plans"); // "Milk" copied
        newBook("Trip");
        start();
        // The empty page's menu: paste as copy, all levels. The attachment asks first (dialog 17), its box ticked.
        main.currentPage2 = main.getCurrentPage().pagePosition;
        main.getCurrentPage().onContextItemSelected(new RoboMenuItem(2131296883));
        idle();
        CheckBox files = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.doc_extra_check);
        assertSame(main.exportDataCheck, files);
        files.setChecked(true);
        ok();
        MemDatabase trip = (MemDatabase) AbstractPagerActivity.currentDb;
        assertEquals(1, trip.queryInt("SELECT COUNT(*) FROM objects WHERE parent = 0 AND text = 'Milk'"));
        assertEquals(3, trip.queryInt("SELECT COUNT(*) FROM objects"));
        assertEquals(1, trip.queryInt("SELECT COUNT(*) FROM blobs b JOIN objects o ON o.id = b.owner WHERE o.text = 'Full cream' AND CAST(b.data AS TEXT) = 'Fresh'"));
        // Paste as copy with options (dialog 15): 2 levels, with the attachments.
        main.getCurrentPage().onContextItemSelected(new RoboMenuItem(2131297226));
        idle();
        main.appendCheck.setChecked(true);
        main.noteInput.setText("2");
        main.fileCheck.setChecked(true);
        ok();
        assertEquals(5, trip.queryInt("SELECT COUNT(*) FROM objects"));
        assertEquals(1, trip.queryInt("SELECT COUNT(*) FROM objects WHERE text = '2 litres'"));
        assertEquals(2, trip.queryInt("SELECT COUNT(*) FROM blobs b JOIN objects o ON o.id = b.owner WHERE o.text = 'Full cream' AND CAST(b.data AS TEXT) = 'Fresh'"));
        // For "2 litres", with no attachment, dialog 15 has no attachments box.
        AbstractPagerActivity.updateLastSync2(3, 0, "Plans");
        main.getCurrentPage().onContextItemSelected(new RoboMenuItem(2131297226));
        idle();
        assertFalse(main.fileCheck.isShown());
    }

    @Test
    public void comparesTwoBooksAndCopiesWhatTheOtherLacks() throws Exception {
        // The book "Trip" on the right of "Plans" (view mode 3 with settings 200 and 45).
        MemDatabase trip = TestStorage.newBook("Trip");
        trip.queryCursor(trip.formatCommand(14, "0,0,0,%s", "Tent")).close();
        trip.closeHandle(false);
        SettingsStore.putInt(1, 3, AbstractPagerActivity.currentDb);
        SettingsStore.setInt(200, 1);
        SettingsStore.setString(45, "Trip");
        start();
        main.onOptionsItemSelected(new RoboMenuItem(2131296741));
        idle();
        assertEquals(1, PracticeDialog.shownCount); // "Milk"
        PracticeDialog.dialog19.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && PracticeDialog.pendingAction.thread != null; i++) {
            Thread.sleep(50);
        }
        idle();
        assertFalse(PracticeDialog.dialog19.isShowing());
        MemDatabase right = (MemDatabase) AbstractPagerActivity.secondaryDatabase;
        assertEquals(1, right.queryInt("SELECT COUNT(*) FROM objects WHERE parent = 0 AND text = 'Milk'"));
    }

    @Test
    public void theBookOptionsAreStoredInTheBook() {
        main.handleMenuAction(106);
        android.widget.CheckBox fences = ShadowAlertDialog.getLatestAlertDialog().findViewById(2131296547);
        boolean was = fences.isChecked();
        fences.performClick();
        assertEquals(was ? 0 : 1, SettingsStore.getIntFrom(6, -1, AbstractPagerActivity.currentDb));
    }

    // The drawer's message log shows the 30 latest toasts, newest first.
    @Test
    public void theMessageLogShowsTheLatest30Messages() {
        for (int i = 1; i <= 31; i++) {
            AppUtils.showToastAndLog(main, "message " + i);
        }
        assertEquals("message 31", ShadowToast.getTextOfLatestToast());
        main.handleMenuAction(8);
        String[] shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().split("\n\n");
        assertEquals(30, shown.length);
        assertTrue(shown[0].endsWith(" message 31") && shown[29].endsWith(" message 2"));
    }

    @Test
    public void importsTheFilesMarkedInThePicker() throws Exception {
        File folder = context.getExternalFilesDir(null);
        Files.write(new File(folder, "list.txt").toPath(), "Eggs".getBytes());
        main.handleMenuAction(13);
        DirAndFileActivity picker = Robolectric.buildActivity(DirAndFileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && picker.getCurrentPage() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // The app's files folder among the places, then the box of list.txt in it.
        ListView places = picker.getCurrentPage().listView;
        for (int i = 0; i < places.getCount(); i++) {
            if (((ItemRecord) places.getItemAtPosition(i)).name.equals(folder.getPath())) {
                places.performItemClick(null, i, 0);
            }
        }
        idle();
        ListView files = picker.getNextPage().listView;
        for (int i = 0; i < files.getCount(); i++) {
            if (((ItemRecord) files.getItemAtPosition(i)).name.endsWith("/list.txt")) {
                files.getAdapter().getView(i, null, files).findViewById(R.id.item_checkbox).performClick();
            }
        }
        shadowOf(picker).clickMenuItem(R.id.exit_ok);
        idle();
        Thread.sleep(1000);
        idle();
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Plans");
        assertEquals(1, db.queryInt("SELECT COUNT(*) FROM blobs WHERE name = 'list.txt' AND CAST(data AS TEXT) = 'Eggs'"));
    }
}

/*
 * Robolectric tests of the main screen on a small book built in setUp: top items Shopping and
 * Work, with Milk under Shopping and Call Ann under Work. Each test starts the screen and drives
 * it through the pager, list taps, touch events, context commands, dialogs and activity results.
 * It then checks the rows shown, or queries the book's tables through the db handle kept from
 * setUp. The helpers front and menu set the fields a swipe or a long press would set. Static state
 * is cleared after each test, and the nested Contacts provider answers contact queries with one
 * fixed contact and records inserts.
 */
package com.talnerel.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.AbstractPagerActivity;
import com.talnerel.ItemListFragment;
import com.talnerel.ListItem;
import com.talnerel.SettingsStore;
import com.talnerel.TestStorage;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen on a book made for the test: its top items, a tap into an item, add, move and delete, and
 * the item commands: paste, date, contacts and vCard, SQL console.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Application context, used for file paths, the package manager shadow and the context menu
     * built in the last test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Handle to "Plans" from setUp; it is not closed there, and tests query it after UI actions to
     * check what the screen wrote.
     */
    private MemDatabase db;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work synchronously on the calling thread, so one looper idle is enough
        // for loaded data to be in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The book "Plans" from the template (with its classes), the last book opened (setting 0).
        TestStorage.prepare(context);
        db = TestStorage.newBook("Plans");
        int shopping = add(0, "Shopping");
        add(0, "Work");
        add(shopping, "Milk");
        // The parent 2 is Work's id; the tests take the ids as 1 Shopping, 2 Work, 3 Milk, 4 Call
        // Ann (parent = 1 for Shopping's children, 3 for the copied Milk, id 2 first after the
        // drag).
        add(2, "Call Ann");
        SettingsStore.setString(0, "Plans");
    }

    @After
    public void forgetStatics() {
        // The open book is held in static fields of AbstractPagerActivity, which would otherwise
        // carry over into the next test.
        TestStorage.forgetStatics();
    }

    /**
     * Command 14 is formatted with "parent,0,0,text"; the first column of the first row of the
     * returned cursor is taken as the new item's id.
     */
    private int add(int parent, String text) {
        RSetCursor cursor = db.queryCursor(db.formatCommand(14, parent + ",0,0,%s", text));
        cursor.moveToFirst();
        int id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    private MainActivityLight start() throws InterruptedException {
        return TestStorage.startMainScreen(null);
    }

    // The first page in front and touched, as after swiping back to it.
    private static ItemListFragment front(MainActivityLight main) {
        main.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Called directly once the pager has settled, so the activity's own page bookkeeping
        // matches page 0 before getCurrentPage is read.
        main.onPageSelected2(0);
        return main.getCurrentPage();
    }

    private static List<String> texts(ItemListFragment page) {
        List<String> texts = new ArrayList<>();
        // A page whose adapter is not set yet yields an empty list instead of throwing.
        for (int i = 0; page.listView.getAdapter() != null && i < page.listView.getAdapter().getCount(); i++) {
            texts.add(((ListItem) page.listView.getAdapter().getItem(i)).text);
        }
        return texts;
    }

    /**
     * Sets what a long press would set, the current page, the selected row and its item id, before
     * dispatching the command, because the handler reads these fields; the id is taken from the
     * adapter row itself.
     */
    private static void menu(MainActivityLight main, ItemListFragment page, int row, int itemId) {
        main.currentPage2 = page.pagePosition;
        page.selectedPosition = row;
        page.selectedContactId = ((ListItem) page.listView.getAdapter().getItem(row)).id;
        page.onContextItemSelected(new RoboMenuItem(itemId));
        // Runs the reloads the command posts, so the caller's assertions see the refreshed rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ItemListFragment page(MainActivityLight main, int position) {
        return (ItemListFragment) main.pagerAdapter.getFragmentAt(position);
    }

    @Test
    public void showsTheBookAndOpensAnItemsChildren() throws Exception {
        MainActivityLight main = start();
        assertFalse(main.loadingDialog.isShowing());
        ItemListFragment first = page(main, 0);
        assertEquals(Arrays.asList("Shopping", "Work"), texts(first));
        // Before any tap, page 1 shows the children of page 0's first row, Shopping.
        assertEquals(Arrays.asList("Milk"), texts(page(main, 1)));
        // The click passes the row's own item id, as a real tap on the list would.
        first.listView.performItemClick(null, 1, ((ListItem) first.listView.getAdapter().getItem(1)).id);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Call Ann"), texts(page(main, 1)));
    }

    @Test
    public void addsMovesAndDeletesItems() throws Exception {
        MainActivityLight main = start();
        ItemListFragment first = front(main);
        main.showEditor();
        main.editor.setText("Bread");
        // The back button commits the editor's text as a new row at the end of the front page.
        main.backButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Shopping", "Work", "Bread"), texts(first));
        // In the colour of its class ("Item", white), as the book's own rows.
        assertEquals(16777215, db.queryInt("SELECT color FROM objects WHERE text = 'Bread'"));
        menu(main, first, 2, 2131297236); // move up
        assertEquals(Arrays.asList("Shopping", "Bread", "Work"), texts(first));
        menu(main, first, 0, 2131296520); // move down
        assertEquals(Arrays.asList("Bread", "Shopping", "Work"), texts(first));
        // "Work" tapped, then the menu on "Bread" (which selects it): move the row selected before here
        first.listView.performItemClick(null, 2, ((ListItem) first.listView.getAdapter().getItem(2)).id);
        shadowOf(Looper.getMainLooper()).idle();
        first.selectItem(0, ((ListItem) first.listView.getAdapter().getItem(0)).id);
        // Work (tapped first, row 2) moves to Bread's row 0 and the rest shift down: Bread,
        // Shopping, Work becomes Work, Bread, Shopping.
        menu(main, first, 0, 2131296835);
        assertEquals(Arrays.asList("Work", "Bread", "Shopping"), texts(first));
        menu(main, first, 2, 2131296494); // delete, with "Milk" under it
        assertEquals(Arrays.asList("Work", "Bread"), texts(first));
        // The child row is removed from the table as well, not only from the list.
        assertEquals(0, db.queryInt("SELECT COUNT(*) FROM objects WHERE text = 'Milk'"));
    }

    @Test
    public void theRoundButtonsNewNoteIsSavedUnderThePagesItem() throws Exception {
        MainActivityLight main = start();
        main.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        page(main, 1).addButton.performClick(); // under "Shopping"
        // The started editor is built from the captured intent, so it runs in the same test
        // environment and writes to the same book.
        ComplexNoteActivityLight editor = Robolectric.buildActivity(ComplexNoteActivityLight.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.textEditFragment.getEditText().setText("Fab note one");
        editor.toolbar.getMenu().performIdentifierAction(R.id.menu_done, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Item added", ShadowToast.getTextOfLatestToast());
        // After "Milk", the item's first note.
        assertEquals(2, db.queryInt("SELECT COUNT(*) FROM objects WHERE parent = 1"));
        // Milk holds pos 0 under Shopping (id 1), so the new note gets pos 1 and the count there
        // becomes 2.
        assertEquals(1, db.queryInt("SELECT pos FROM objects WHERE parent = 1 AND text = 'Fab note one'"));
    }

    // The toolbar's menu as the overflow shows it.
    private static Menu options(MainActivityLight main) {
        // Invalidating and idling rebuilds the options menu, so item visibility reflects the
        // current state; the menu is read from the toolbar view.
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(2131296861)).getMenu();
    }

    @Test
    public void clearAllMarksShowsOnceAnItemIsMarkedAndClearsTheMark() throws Exception {
        MainActivityLight main = start();
        ItemListFragment first = front(main);
        first.listView.performItemClick(null, 1, ((ListItem) first.listView.getAdapter().getItem(1)).id);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing marked yet, the clear-all item is hidden.
        assertFalse(options(main).findItem(2131296443).isVisible());
        options(main).performIdentifierAction(2131296440, 0); // Mark
        Menu menu = options(main);
        assertTrue(menu.findItem(2131296443).isVisible());
        menu.performIdentifierAction(2131296443, 0); // Clear all marks
        assertEquals("1 mark cleared", ShadowToast.getTextOfLatestToast());
        menu = options(main);
        assertFalse(menu.findItem(2131296443).isVisible());
        assertTrue(menu.findItem(2131296440).isVisible());
    }

    // Display mode 1 (setting 23): the footer's checkbox marks the rows of the page, the footer sums the numbers that start the marked texts.
    @Test
    public void footerSumsTheAmountsOfTheMarkedRows() throws Exception {
        add(1, "12.5 lunch");
        add(1, "7 bus");
        SettingsStore.setInt(23, 1);
        ItemListFragment second = page(start(), 1);
        second.toggleView.performClick();
        // Page 1 lists Shopping's children: Milk, "12.5 lunch" and "7 bus". The toggle marks all
        // three, and only the leading numbers count, so 12.5 + 7 = 19.5, while Milk adds nothing.
        assertEquals("= 19.5", second.summaryView.getText().toString());
    }

    private static void touch(View list, int action, int y) {
        // A single-pointer event at x 10 and the given y.
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
        // One second of looper time follows each event, so after a DOWN the long-press timeout has
        // already passed before the next event arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // A screen tall enough for the list to show its second row above the footer.
    @Test
    @Config(qualifiers = "h640dp")
    public void aLongPressDragsARowOrOpensTheMenuWhenDroppedInPlace() throws Exception {
        ItemListFragment first = front(start());
        View work = first.listView.getChildAt(1);
        // Vertical centre of Work's row, the second visible child.
        int y = work.getTop() + work.getHeight() / 2;
        touch(first.listView, MotionEvent.ACTION_DOWN, y);
        // The copy's top passes the top of the row above.
        touch(first.listView, MotionEvent.ACTION_MOVE, y - work.getTop() - 10);
        // The target y works out to h/2 - 10 (h is Work's height), so the finger moves up by
        // Work's top plus 10 px and releases there; Work lands in Shopping's place.
        touch(first.listView, MotionEvent.ACTION_UP, y - work.getTop() - 10);
        assertEquals(Arrays.asList("Work", "Shopping"), texts(first));
        // The new order is written to pos, so id 2 (Work) sorts first among the top items.
        assertEquals(2, db.queryInt("SELECT id FROM objects WHERE parent = 0 ORDER BY pos LIMIT 1"));
        // A press and release at the same y, now over Shopping, with the long-press time passing
        // in between: the row is dropped in place, the menu opens, and row 1 is selected.
        touch(first.listView, MotionEvent.ACTION_DOWN, y);
        touch(first.listView, MotionEvent.ACTION_UP, y);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, first.selectedPosition);
    }

    @Test
    public void deleteWaitsForConfirmationWhenSetting140AsksForIt() throws Exception {
        SettingsStore.setInt(140, 1);
        MainActivityLight main = start();
        ItemListFragment first = front(main);
        menu(main, first, 1, 2131296494);
        // Nothing is deleted until the confirmation's positive button is pressed.
        assertEquals(Arrays.asList("Shopping", "Work"), texts(first));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Shopping"), texts(first));
    }

    @Test
    public void pastesTheCopiedItemAsACopyOrAsALink() throws Exception {
        MainActivityLight main = start();
        ItemListFragment first = front(main);
        AbstractPagerActivity.updateLastSync2(3, 0, "Plans"); // "Milk" copied
        menu(main, first, 1, 2131296883); // paste as copy
        menu(main, first, 1, 2131296727); // paste as link
        // Both pastes target row 1 and append at the top level: the copy is a new Milk row with
        // link 0, and the link row carries link = 3, Milk's id.
        assertEquals(1, db.queryInt("SELECT COUNT(*) FROM objects WHERE parent = 0 AND text = 'Milk' AND link = 0"));
        assertEquals(1, db.queryInt("SELECT COUNT(*) FROM objects WHERE parent = 0 AND link = 3"));
        assertEquals(Arrays.asList("Shopping", "Work", "Milk", "Milk"), texts(first));
    }

    @Test
    public void setsAnItemsDateThroughTheDialog() throws Exception {
        MainActivityLight main = start();
        menu(main, front(main), 1, 2131296482);
        android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // The pickers shown, under the names CalendarFragment reads; Set is laid out in the dialog.
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2030, 4, 6);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentHour(10);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentMinute(20);
        assertTrue(dialog.findViewById(2131296480).getHeight() > 0);
        // DatePicker months count from 0, so updateDate(2030, 4, 6) is 6 May 2030; the expected
        // value uses month 5 for the same day, at 10:20 taken as UTC.
        dialog.findViewById(2131296480).performClick();
        // Stored as wall-clock seconds.
        assertEquals(LocalDateTime.of(2030, 5, 6, 10, 20).toEpochSecond(ZoneOffset.UTC), db.queryInt("SELECT modified FROM objects WHERE text = 'Work'"));
    }

    @Test
    public void savesTheRepeatChosenInTheDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivityLight main = start();
        menu(main, front(main), 1, 2131297069);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(2131296617)).setSelection(2);
        ((Spinner) dialog.findViewById(2131296619)).setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The two spinner positions land in separate bit fields of flags: 2 << 4 | 1 << 12 = 32 +
        // 4096 = 4128.
        assertEquals(2 << 4 | 1 << 12, db.queryInt("SELECT flags FROM objects WHERE text = 'Work'"));
    }

    @Test
    public void importsTheContactsAndExportsAContactToAVCardFile() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers the Contacts class for the contacts authority, so the app's contact queries
        // read its fixed rows and its inserts are recorded.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivityLight main = start();
        ItemListFragment first = front(main);
        menu(main, first, 0, 2131296693); // import all contacts
        // The provider gives given name Ann and family name Lee; the imported row reads family
        // name first.
        assertEquals(Arrays.asList("Shopping", "Work", "Lee Ann"), texts(first));
        menu(main, first, 2, 2131296569); // export the contact
        // N holds family;given, and TEL;CELL follows from phone type 2 (mobile). The file name is
        // the row text without its space, written to the app's external files folder.
        assertEquals("BEGIN:VCARD\r\nVERSION:2.1\r\nTEL;CELL:+15551234567\r\nN:Lee;Ann;;;\r\nFN:Lee Ann\r\nEND:VCARD\r\n",
                new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), "LeeAnn.vcf").toPath())));
    }

    @Test
    public void writesAContactWithItsFamilyAndGivenNames() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivityLight main = start();
        ItemListFragment first = front(main);
        menu(main, first, 0, 2131296693); // import all contacts: "Lee Ann"
        // Cleared so that only rows inserted by the write command below are searched.
        Contacts.written.clear();
        menu(main, first, 2, 2131296568); // write the contact to the phone
        // In ContactsContract's structured name row, data2 is the given name and data3 the family
        // name.
        ContentValues name = Contacts.written.stream().filter(row -> "vnd.android.cursor.item/name".equals(row.getAsString("mimetype"))).findFirst().get();
        assertEquals("Lee", name.getAsString("data3"));
        assertEquals("Ann", name.getAsString("data2"));
    }

    @Test
    public void picksAPhoneNumberOfAContact() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // A registered activity answering ACTION_PICK for the phone_v2 type in the default
        // category lets the app's pick intent resolve.
        ComponentName picker = new ComponentName("com.android.contacts", "Picker");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter phones = IntentFilter.create(Intent.ACTION_PICK, "vnd.android.cursor.dir/phone_v2");
        phones.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(picker, phones);
        MainActivityLight main = start();
        ItemListFragment first = front(main);
        menu(main, first, 0, 2131296690);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI lies under /data/phones, for which the provider answers with the number
        // row.
        shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
        shadowOf(Looper.getMainLooper()).idle();
        // The new top row's text begins with the number; LIKE allows anything after it.
        assertEquals(1, db.queryInt("SELECT COUNT(*) FROM objects WHERE parent = 0 AND text LIKE '+15551234567%'"));
    }

    // The contacts provider: one contact, Ann Lee, with a mobile number; keeps the rows written.
    public static class Contacts extends ContentProvider {
        /**
         * Static and shared by all tests, so it grows across them unless a test clears it, as the
         * write test does.
         */
        static final List<ContentValues> written = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // MatrixCursor.addRow throws when a row's length differs from the column count, so
            // callers must ask for 3 columns for phones and the contacts list, and 7 for other
            // /data queries.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Must be tested before the broader "/data" prefix, which also matches this path.
            if (uri.getPath().startsWith("/data/phones")) {
                cursor.addRow(new Object[] {"+15551234567", 2, null});
            } else if (uri.getPath().startsWith("/data")) {
                cursor.addRow(new Object[] {"vnd.android.cursor.item/name", "Ann Lee", "Ann", "Lee", null, null, null});
                cursor.addRow(new Object[] {"vnd.android.cursor.item/phone_v2", "+15551234567", 2, null, null, null, null});
            } else {
                cursor.addRow(new Object[] {"k1", 1, "Ann Lee"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            written.add(values);
            // Appends the running count, so successive inserts return ids 1, 2, 3 and so on.
            return Uri.withAppendedPath(uri, Integer.toString(written.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void offersTheSqlConsoleOnlyWhenSetting34Is1() throws Exception {
        ItemListFragment first = front(start());
        for (int setting = 0; setting < 2; setting++) {
            SettingsStore.setInt(34, setting);
            MenuBuilder menu = new MenuBuilder(context);
            // The proxy forwards every ContextMenu call to a real MenuBuilder, so the items the
            // fragment adds can be looked up afterwards; the menu info names position 0 with id 1,
            // Shopping.
            first.onCreateContextMenu((ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ContextMenu.class},
                    (proxy, method, args) -> method.invoke(menu, args)), first.listView, new AdapterView.AdapterContextMenuInfo(null, 0, 1));
            assertEquals(setting == 1, menu.findItem(2131297114).isVisible());
        }
    }
}

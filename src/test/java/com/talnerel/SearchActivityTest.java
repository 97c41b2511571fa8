/*
 * Checks SearchActivity against two books, Fruit and Garden, created fresh before each test, with
 * Fruit set as the current book. A helper starts the screen with an ACTION_SEARCH intent and
 * drains the looper, and the tests then read the results list on pager page 1 or the opened item
 * on page 2. SearchActivity and SearchResultsFragment keep the query, the modes and a results
 * cache in statics, so the After method resets every one of them; without this a test would see
 * the previous test's search.
 */
package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braladex.MemDatabase;
import com.braladex.Int.DBBLOB$BlobOpenResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Search: one book and all books, opening a result or an attachment, saving an edit, suggestions, whole words. */
@RunWith(RobolectricTestRunner.class)
// Page 2 shows an opened item's text precomputed, which only the native paint measures alike.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Two books: "Fruit" (the default) and "Garden"; background tasks run at once.
    @Before
    public void books() throws Exception {
        TestStorage.prepare(context);
        book("Fruit", "Apple pie", "Plum jam", "apple tree", "Pineapple", "Call the plumber");
        book("Garden", "Apple cider", "Roses");
        SettingsStore.setString(0, "Fruit");
        // AsyncTasks run on the calling thread, so results are loaded by the time the looper has
        // been drained.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void book(String name, String... notes) {
        MemDatabase db = TestStorage.newBook(name);
        for (String note : notes) {
            // Notes are created in the order given, which is the creation order the sort and
            // neighbour tests rely on.
            db.exec(db.formatCommand(14, "0,0,0,%s", note));
        }
    }

    // The app's statics outlive an activity.
    @After
    public void forget() {
        // Without this cache reset, a search could return the previous test's results.
        SearchResultsFragment.clearCache();
        SearchActivity.query = "";
        SearchActivity.sourceMode = 0;
        SearchActivity.matchWholeWord = false;
        SearchActivity.activeHandler = null;
        SearchActivity.searchMode = 0;
        TestStorage.forgetStatics();
    }

    private SearchActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(context, SearchActivity.class)
                .putExtra(SearchManager.QUERY, query);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView results(SearchActivity activity) {
        // Page 1 of the pager is the results list.
        return ((SearchResultsFragment) activity.pagerAdapter.instantiateItem(activity.pager, 1)).resultsList;
    }

    // The texts of the result rows (headers left out), in their order.
    private static List<String> rows(SearchActivity activity) {
        ListAdapter adapter = results(activity).getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ListItem item = (ListItem) adapter.getItem(i);
            // Header rows carry id -1 and are skipped.
            if (item.id != -1) {
                texts.add(item.text);
            }
        }
        return texts;
    }

    private static List<String> hits(SearchActivity activity) {
        List<String> texts = rows(activity);
        // Sorted for comparisons that ignore result order. The sort is case-sensitive, so Apple
        // comes before Pineapple, which comes before apple.
        Collections.sort(texts);
        return texts;
    }

    @Test
    public void searchesThisBookThenAllBooks() {
        SearchActivity activity = search("apple");
        // Matching ignores case and finds the word inside others: Pineapple holds apple, while
        // Plum jam and the plumber note do not.
        assertEquals(Arrays.asList("Apple pie", "Pineapple", "apple tree"), hits(activity));
        // The mode_search radio widens the search to every book, which adds Garden's Apple cider.
        activity.modeGroup.check(R.id.mode_search);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Apple cider", "Apple pie", "Pineapple", "apple tree"), hits(activity));
    }

    // A word searched after the scope radios is looked for in the whole book, not in the last results.
    @Test
    public void wordSearchedAfterScopeRadiosFindsItsItem() {
        SearchActivity activity = search("apple");
        activity.modeGroup.check(R.id.mode_search);
        activity.modeGroup.check(R.id.mode_filter);
        // The new query arrives as a fresh intent on the same screen.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "plumber"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Call the plumber"), hits(activity));
    }

    // The results keep the order of the Sort: choice: as created, then newest change first.
    @Test
    public void sortChoiceOrdersResults() {
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Fruit");
        // Pineapple gets the newest change value, 2, and every other item gets 1.
        db.exec("UPDATE objects SET modified = CASE text WHEN 'Pineapple' THEN 2 ELSE 1 END");
        db.closeHandle(false);
        SearchActivity activity = search("apple");
        // By default the rows keep creation order: Apple pie, apple tree, then Pineapple.
        assertEquals(Arrays.asList("Apple pie", "apple tree", "Pineapple"), rows(activity));
        shadowOf(activity).clickMenuItem(R.id.modNew);
        shadowOf(Looper.getMainLooper()).idle();
        // modNew puts Pineapple first, and the tied items keep their creation order.
        assertEquals(Arrays.asList("Pineapple", "Apple pie", "apple tree"), rows(activity));
    }

    // Taps the result row that reads text.
    private static void open(SearchActivity activity, String text) {
        ListView list = results(activity);
        int row = 0;
        // Steps through the rows until one reads the given text, including header rows.
        while (!text.equals(((ListItem) list.getAdapter().getItem(row)).text)) {
            row++;
        }
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Page 2 shows the tapped result; pages 0 and 3 the items before and after it.
    @Test
    public void openingResultShowsItWithNeighbours() {
        SearchActivity activity = search("apple");
        open(activity, "apple tree");
        assertEquals("apple tree", ((NoteFragment) activity.pagerAdapter.instantiateItem(activity.pager, 2)).noteText.getText().toString());
        // Neighbours come from the book, not from the results: Plum jam is not a hit but precedes
        // apple tree, and Pineapple follows it.
        assertEquals("Plum jam", ((NoteFragment) activity.pagerAdapter.instantiateItem(activity.pager, 0)).note.text);
        assertEquals("Pineapple", ((NoteFragment) activity.pagerAdapter.instantiateItem(activity.pager, 3)).note.text);
    }

    // A file attached to "Plum jam", found by its name, shows on page 2 as its thumbnail, which opens it.
    @Test
    public void attachmentFoundByNameOpensOnPageTwo() {
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Fruit");
        int note = db.queryInt("SELECT id FROM objects WHERE text = 'Plum jam'");
        byte[] bytes = "plums, sugar".getBytes();
        // The blob is opened for the note with its name and size. Its bytes are passed through the
        // returned handle, and a command is run with the note id and that handle.
        DBBLOB$BlobOpenResult blob = db.openBlob(note, "recipe.txt", bytes.length, 0, 0);
        db.readBytes(bytes, blob.fileHandle, bytes.length); // filed as DbBlobTask files it
        db.readBlobPart(blob.fileHandle, 1);
        db.exec(db.formatCommand(26, "0," + note + "," + blob.fileHandle + ",%s", ""));
        db.closeHandle(false);
        SearchActivity activity = search("recipe");
        open(activity, "recipe.txt");
        NoteFragment page = (NoteFragment) activity.pagerAdapter.instantiateItem(activity.pager, 2);
        assertEquals(View.VISIBLE, page.thumbnail.getVisibility());
        // The page text starts with the file name.
        assertTrue(page.noteText.getText().toString().startsWith("recipe.txt"));
        page.thumbnail.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent carries the viewing intent under EXTRA_INTENT, whose MIME type for
        // recipe.txt is text/plain.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", view.getType());
    }

    // A photo 40 wide and 30 high, found by its name, shows on page 2 as wide as the page and 3/4 as high.
    @Test
    public void photoFoundByNameKeepsItsShape() {
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Fruit");
        int note = db.queryInt("SELECT id FROM objects WHERE text = 'Plum jam'");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 40 by 30 bitmap compressed as JPEG at quality 90 gives real image bytes.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] bytes = jpeg.toByteArray();
        DBBLOB$BlobOpenResult blob = db.openBlob(note, "plums.jpg", bytes.length, 17, 0);
        db.readBytes(bytes, blob.fileHandle, bytes.length);
        db.readBlobPart(blob.fileHandle, 1);
        db.exec(db.formatCommand(26, "0," + note + "," + blob.fileHandle + ",%s", ""));
        db.closeHandle(false);
        SearchActivity activity = search("plums");
        open(activity, "plums.jpg");
        ViewGroup.LayoutParams size = ((NoteFragment) activity.pagerAdapter.instantiateItem(activity.pager, 2)).thumbnail.getLayoutParams();
        // The height follows the 30/40 ratio, so a thumbnail 400 px wide is 300 px high.
        assertEquals(size.width * 30 / 40, size.height);
    }

    // In edit mode (2) the save button writes the editor's text to the book.
    @Test
    public void saveButtonWritesEditedText() {
        // The static mode is set before the screen is built.
        SearchActivity.searchMode = 2;
        SearchActivity activity = search("apple");
        // In this mode page 2 is an editor that holds the first result, Apple pie.
        NoteEditFragment editor = (NoteEditFragment) activity.pagerAdapter.instantiateItem(activity.pager, 2);
        assertEquals("Apple pie", editor.editText2.getText().toString());
        editor.editText2.getText().append(" crumble");
        editor.secondButton.performClick();
        // The mode and the cache are reset so the next search reads the book, not cached results.
        SearchActivity.searchMode = 0;
        SearchResultsFragment.clearCache();
        assertEquals(Arrays.asList("Apple pie crumble"), hits(search("crumble")));
    }

    // Without a search screen the provider answers a row; with one it hands the text over.
    @Test
    public void suggestionQueryHandsTextToSearchScreen() {
        // This is the suggestion URI of the app's search provider.
        Uri uri = Uri.parse("content://com.talnerel.light.mwm.SearchProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // The query passes the selection " ?" with the typed text as its only argument.
        Cursor row = context.getContentResolver().query(uri, null, " ?", new String[] {"plum"}, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // With no search screen open, the single row's column 1 is the search_favorites string.
        assertEquals(context.getString(R.string.search_favorites), row.getString(1));

        SearchActivity activity = search("");
        // With a screen open, the provider returns null and hands jam to it, and the screen
        // searches once the looper runs.
        assertNull(context.getContentResolver().query(uri, null, " ?", new String[] {"jam"}, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("jam", SearchActivity.query);
        assertEquals(Arrays.asList("Plum jam"), hits(activity));
    }

    @Test
    public void wholeWordsLeaveOutWordsThatHoldIt() {
        // The static is set before the search starts, and it is reset after the test.
        SearchActivity.matchWholeWord = true;
        assertEquals(Arrays.asList("Apple pie", "apple tree"), hits(search("apple")));
    }
}

/*
 * Answers content queries for the search framework with small in-memory results instead of a
 * database. A static UriMatcher sorts incoming URIs into word, single-word, suggestion and
 * shortcut codes, and both query and getType switch on that code. Inserts, updates and deletes
 * throw UnsupportedOperationException. For suggestion queries the typed text is stored in the
 * static SearchActivity.query. When that text changed and SearchActivity.activeHandler is set, a
 * message is posted to that handler and null is returned instead of a cursor.
 */
package com.talnerel.light;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.talnerel.SearchActivity;

import android.database.MatrixCursor;

public class SearchProvider extends ContentProvider {

    /**
     * Every pattern in uriMatcher is built from this string, so URIs with any other authority get
     * NO_MATCH and end in the default branch of getType or query.
     */
    private static final String AUTHORITY = "com.talnerel.light.mwm.SearchProvider";
    private static final String WORDS_TABLE = "dictionary";
    private static final String FAVORITES_TABLE = "mwmnotes";

    /**
     * Match codes returned by uriMatcher. The plain suggestion path and the path with a trailing
     * query segment both map to FAVORITES, and both shortcut paths map to FAVORITES_ID.
     */
    private static final int WORDS = 0;
    private static final int WORD_ID = 1;
    private static final int FAVORITES = 2;
    private static final int FAVORITES_ID = 3;

    public static final UriMatcher uriMatcher;

    static {
        Uri.parse("content://" + AUTHORITY + "/" + FAVORITES_TABLE);
        // Built once when the class loads. '#' matches only a numeric segment and '*' any single
        // segment, so 'dictionary/abc' gets NO_MATCH while a suggestion path with any trailing
        // text gets FAVORITES.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, WORDS_TABLE, WORDS);
        uriMatcher.addURI(AUTHORITY, WORDS_TABLE + "/#", WORD_ID);
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, FAVORITES);
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", FAVORITES);
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, FAVORITES_ID);
        uriMatcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", FAVORITES_ID);
    }

    @Override
    public final boolean onCreate() {
        // Nothing needs opening here, because each result is built inside query.
        return true;
    }
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getType(Uri uri) {
        // Unmatched URIs throw IllegalArgumentException instead of returning a null type.
        switch (uriMatcher.match(uri)) {
            case WORDS:
                return "vnd.android.cursor.dir/vnd.example.android.searchabledict";
            case WORD_ID:
                return "vnd.android.cursor.item/vnd.example.android.searchabledict";
            case FAVORITES:
                return SearchManager.SUGGEST_MIME_TYPE;
            case FAVORITES_ID:
                return "vnd.android.cursor.item/vnd.android.search.suggest";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        switch (uriMatcher.match(uri)) {
            case WORDS:
                // The first selection argument is read below, so a null array is rejected before
                // that read.
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " +uri);
                }

                String query = selectionArgs[0].toLowerCase();

                // The result is one fixed row whatever the query text, using the search
                // framework's suggestion column names.
                String[] columns = {
                        "_id",
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_TEXT_2
                };

                // One value per column: the row's _id comes first.
                String[] values = new String[]
                {
                        "1",
                        "MWM notes search",
                        "Select to see search results"
                };

                MatrixCursor cursor = new MatrixCursor(columns);
                cursor.addRow(values);
                return cursor;

            case WORD_ID:
                String last = uri.getLastPathSegment();
                // A numeric id path also yields one fixed row, and this row has no _id column.
                columns = new String[] {
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_TEXT_2
                };
                values = new String[] { "MWM notes getWord", "Select to see search results"};
                cursor = new MatrixCursor(columns);
                cursor.addRow(values);
                return cursor;

            case FAVORITES:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }

                // Unlike the WORDS branch, the text is not lowercased, so a change only in case
                // counts as a new query below.
                query = selectionArgs[0];

                columns = new String[] {
                        "_id",
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_TEXT_2,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
                };

                // The row's _id comes first. The "1" is returned as the intent data id of the single
                // suggestion row.
                values = new String[] {
                        "1",
                        getContext().getString(R.string.search_favorites),
                        getContext().getString(R.string.search_favorites2),
                        "1"
                };

                cursor = new MatrixCursor(columns);
                cursor.addRow(values);

                // SearchActivity.query is static state shared with the search screen. When the
                // same text arrives again, no message is posted and null is returned.
                String previous = SearchActivity.query;
                if (!query.equals(previous)) {
                    SearchActivity.query = query;
                    Handler handler = SearchActivity.activeHandler;
                    // Without an active search screen the suggestion row itself is returned.
                    if (handler == null) {
                        return cursor;
                    }

                    // Message 5 is sent when the stored query was empty, as when '' changes to
                    // 'ab'. Message 2 is sent for a later change, as when 'ab' changes to 'abc'.
                    Message msg = null;
                    if (previous.isEmpty()) msg = handler.obtainMessage(5);
                    else msg = handler.obtainMessage(2);

                    handler.sendMessage(msg);
                }

                // Reached after a message is posted or when the text is unchanged. The suggestion
                // row built above is returned only when no handler is registered.
                return null;

            case FAVORITES_ID:
                uri.getLastPathSegment();
                // Shortcut requests get no cursor.
                return null;

            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

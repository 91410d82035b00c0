/*
 * Content provider that serves the favourites and history tables from one SQLite database under a
 * single authority. A static UriMatcher maps each URI to a collection code or a single-row code.
 * Every operation switches on that code to pick the table, and for single rows it adds an _id
 * condition taken from the URI's last segment. The database is opened writable once in onCreate
 * and reused by every call. Insert, update and delete notify observers of the URI they were given,
 * and query registers its cursor on that URI so observers see later changes.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class TdictProvider extends ContentProvider {
    private TdictOpenHelper dbHelper;

    /**
     * One writable handle shared by all provider methods; it is null until onCreate runs.
     */
    private SQLiteDatabase database;

    // Used for the UriMatcher
    private static final int FAVORITES = 1001;

    /**
     * Match codes only need to differ from each other and from UriMatcher.NO_MATCH.
     */
    private static final int FAVORITE_ID = 1002;

    /**
     * Every content URI below is built from this authority, so changing it changes all of them.
     */
    public static final String AUTHORITY = "com.miritro.touchdict.model.contentprovider";

    public static final String FAVORITE_PATH = "favorites";
    /**
     * Collection URI for favourites; appending /<id> gives a single-row URI that FAVORITE_ID
     * matches.
     */
    public static final Uri FAVORITE_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + FAVORITE_PATH);
    /**
     * MIME types returned by getType: the dir type describes the collection URI and the item type
     * describes a single row.
     */
    public static final String FAVORITE_CONTENT_TYPE = "vnd.android.cursor.dir/favorites";
    public static final String FAVORITE_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/favorite";

    private static final int HISTORYS = 1003;

    private static final int HISTORY_ID = 1004;

    public static final String HISTORY_PATH = "historys";
    public static final Uri HISTORY_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + HISTORY_PATH);
    public static final String HISTORY_CONTENT_TYPE = "vnd.android.cursor.dir/historys";
    public static final String HISTORY_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/history";

    /**
     * match returns NO_MATCH for a URI that fits no registered pattern, and every method sends
     * that case to its default branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, FAVORITE_PATH, FAVORITES);
        // The # wildcard matches only a numeric segment, so item URIs reach the ID branches with a
        // last segment made of digits.
        sURIMatcher.addURI(AUTHORITY, FAVORITE_PATH + "/#", FAVORITE_ID);

        sURIMatcher.addURI(AUTHORITY, HISTORY_PATH, HISTORYS);
        sURIMatcher.addURI(AUTHORITY, HISTORY_PATH + "/#", HISTORY_ID);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new TdictOpenHelper(getContext());
        // The database is opened here, when the provider starts, rather than on each call;
        // returning true reports a successful load.
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        String result;

        switch (sURIMatcher.match(uri)) {
            case FAVORITES:
                result = FAVORITE_CONTENT_TYPE;
                break;

            case FAVORITE_ID:
                result = FAVORITE_CONTENT_ITEM_TYPE;
                break;

            case HISTORYS:
                result = HISTORY_CONTENT_TYPE;
                break;

            case HISTORY_ID:
                result = HISTORY_CONTENT_ITEM_TYPE;
                break;

            // Unmatched URIs yield null here rather than the exception the other methods throw.
            default:
                result = null;
        }

        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = 0;
        Uri result;

        // Only collection URIs accept inserts; a single-row URI such as favorites/5 falls to the
        // default branch and throws.
        switch (sURIMatcher.match(uri)) {
            case FAVORITES:
                // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, in
                // which case the returned URI ends in /-1.
                id = database.insert(FavouriteTable.TABLE_NAME, null,
                        values);
                // Observers of the collection URI are told about the new row before its URI is
                // returned.
                getContext().getContentResolver().notifyChange(uri, null);
                // Example: if the new row gets id 12, the result is the favourites URI with /12
                // appended, which matches FAVORITE_ID.
                result = Uri.parse("content://" + AUTHORITY + "/"
                        + FAVORITE_PATH + "/" + id);
                break;

            case HISTORYS:
                id = database.insert(HistoryTable.TABLE_NAME, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                result = Uri.parse("content://" + AUTHORITY + "/" + HISTORY_PATH
                        + "/" + id);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        int uriType = sURIMatcher.match(uri);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (uriType) {
            case FAVORITES:
                queryBuilder.setTables(FavouriteTable.TABLE_NAME);
                break;

            case FAVORITE_ID:
                queryBuilder.setTables(FavouriteTable.TABLE_NAME);
                // For an item URI the id condition goes in through appendWhere, and the builder
                // still ANDs the caller's selection onto it.
                queryBuilder.appendWhere(FavouriteTable.FavouriteColumns._ID + "="
                        + uri.getLastPathSegment());
                break;

            case HISTORYS:
                queryBuilder.setTables(HistoryTable.TABLE_NAME);
                break;

            case HISTORY_ID:
                queryBuilder.setTables(HistoryTable.TABLE_NAME);
                queryBuilder.appendWhere(HistoryTable.HistoryColumns._ID + "="
                        + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // No grouping or having is applied. Projection, selection, arguments and sort order pass
        // through unchanged, and a null projection returns all columns.
        Cursor cursor = queryBuilder.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);
        // The cursor is then marked changed whenever notifyChange is sent for this URI, as insert,
        // update and delete do.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int rowsDeleted;

        switch (uriType) {
            case FAVORITES:
                // With a null selection, SQLiteDatabase.delete removes every row of the table.
                rowsDeleted = database.delete(FavouriteTable.TABLE_NAME,
                        selection, selectionArgs);
                break;

            case FAVORITE_ID:
                String favoriteId = uri.getLastPathSegment();
                // Example: favorites/7 with selection lang_column=? deletes where _id=7 AND
                // lang_column=? using the caller's arguments. With no selection the condition is
                // just _id=7 and no arguments are passed.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = database.delete(FavouriteTable.TABLE_NAME,
                            FavouriteTable.FavouriteColumns._ID + "=" + favoriteId, null);
                } else {
                    rowsDeleted = database.delete(
                            FavouriteTable.TABLE_NAME,
                            FavouriteTable.FavouriteColumns._ID + "=" + favoriteId + " AND "
                                    + selection, selectionArgs);
                }
                break;

            case HISTORYS:
                rowsDeleted = database.delete(HistoryTable.TABLE_NAME,
                        selection, selectionArgs);
                break;

            case HISTORY_ID:
                String historyId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = database.delete(HistoryTable.TABLE_NAME,
                            HistoryTable.HistoryColumns._ID + "=" + historyId, null);
                } else {
                    rowsDeleted = database.delete(
                            HistoryTable.TABLE_NAME,
                            HistoryTable.HistoryColumns._ID + "=" + historyId + " AND "
                                    + selection, selectionArgs);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified after any matched delete, even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        int rowsUpdated;

        switch (uriType) {
            case FAVORITES:
                // A null selection updates every row in the table.
                rowsUpdated = database.update(FavouriteTable.TABLE_NAME, values,
                        selection, selectionArgs);
                break;

            case FAVORITE_ID:
                String favoriteId = uri.getLastPathSegment();
                // Same combining rule as delete: the id condition alone, or the id condition ANDed
                // with the caller's selection and its arguments.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = database.update(FavouriteTable.TABLE_NAME, values,
                            FavouriteTable.FavouriteColumns._ID + "=" + favoriteId, null);
                } else {
                    rowsUpdated = database.update(
                            FavouriteTable.TABLE_NAME,
                            values,
                            FavouriteTable.FavouriteColumns._ID + "=" + favoriteId
                                    + " AND " + selection, selectionArgs);
                }
                break;

            case HISTORYS:
                rowsUpdated = database.update(HistoryTable.TABLE_NAME, values,
                        selection, selectionArgs);
                break;

            case HISTORY_ID:
                String historyId = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = database.update(HistoryTable.TABLE_NAME, values,
                            HistoryTable.HistoryColumns._ID + "=" + historyId, null);
                } else {
                    rowsUpdated = database.update(
                            HistoryTable.TABLE_NAME,
                            values,
                            HistoryTable.HistoryColumns._ID + "=" + historyId
                                    + " AND " + selection, selectionArgs);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // As with delete, the change notification goes out for the given URI whatever the row
        // count.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }
}

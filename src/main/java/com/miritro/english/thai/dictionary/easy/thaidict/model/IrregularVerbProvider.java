/*
 * Content provider over IrregularVerbOpenHelper's database, which onCreate opens writable once and
 * every call then shares. A static UriMatcher sorts URIs into a collection code and a single-row
 * code. whereFor turns a single-row URI into an id condition joined to the caller's selection, so
 * query, update and delete accept either form and throw for anything else. insert takes only the
 * collection URI. Each write notifies observers of the URI it was given, and query cursors watch
 * that URI, which lets CursorLoaders reload.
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

/**
 * Serves the irregular verbs from their own database, with a collection URI and a single-row URI
 * ending in a numeric id, as TdictProvider does for favourites and history.
 */
public class IrregularVerbProvider extends ContentProvider {
    private IrregularVerbOpenHelper dbHelper;

    private SQLiteDatabase database;

    /**
     * These are the match codes for sURIMatcher. Any two distinct values work, as long as getType,
     * whereFor and insert use the same ones.
     */
    private static final int IRREGULAR_VERBS = 2001;

    private static final int IRREGULAR_VERB_ID = 2002;

    /**
     * Must equal the authority the provider is registered under in the manifest.
     */
    public static final String AUTHORITY = "com.miritro.english.thai.dictionary.easy.thaidict.model.irregularverbprovider";

    public static final String IRREGULAR_VERB_PATH = "irregular_verbs";
    public static final Uri IRREGULAR_VERB_CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + IRREGULAR_VERB_PATH);
    public static final String IRREGULAR_VERB_CONTENT_TYPE = "vnd.android.cursor.dir/irregular_verbs";
    public static final String IRREGULAR_VERB_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/irregular_verb";

    /**
     * NO_MATCH is the code match returns for a URI that neither pattern covers.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, IRREGULAR_VERB_PATH, IRREGULAR_VERBS);
        // The "#" wildcard matches only a segment of digits, so a path ending in "x" stays
        // unmatched.
        sURIMatcher.addURI(AUTHORITY, IRREGULAR_VERB_PATH + "/#", IRREGULAR_VERB_ID);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new IrregularVerbOpenHelper(getContext());
        // Opening the database here runs the helper's create or upgrade step when the provider
        // starts, not on the first query.
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case IRREGULAR_VERBS:
                return IRREGULAR_VERB_CONTENT_TYPE;

            case IRREGULAR_VERB_ID:
                return IRREGULAR_VERB_CONTENT_ITEM_TYPE;

            default:
                // An unknown URI gets null here, whereas the other methods throw for it.
                return null;
        }
    }

    /**
     * The caller's selection, restricted to the URI's row for a single-row URI; an unknown URI
     * throws.
     */
    private String whereFor(Uri uri, String selection) {
        switch (sURIMatcher.match(uri)) {
            case IRREGULAR_VERBS:
                return selection;

            case IRREGULAR_VERB_ID:
                // The # pattern guarantees the last segment is digits, which are concatenated
                // straight into the clause. Example: for a URI ending in /7 with selection S, the
                // clause is the id column =7 AND S. With an empty selection it is the id condition
                // alone.
                String where = IrregularVerbTable.IrregularVerbColumns._ID + "="
                        + uri.getLastPathSegment();
                return TextUtils.isEmpty(selection) ? where : where + " AND " + selection;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sURIMatcher.match(uri) != IRREGULAR_VERBS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The new row's id becomes the last segment of the returned URI, so the caller can address
        // the row through the single-row form.
        long id = database.insert(IrregularVerbTable.TABLE_NAME, null, values);
        getContext().getContentResolver().notifyChange(uri, null);

        return Uri.parse("content://" + AUTHORITY + "/" + IRREGULAR_VERB_PATH + "/" + id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(IrregularVerbTable.TABLE_NAME);

        // whereFor runs before the query, so an unmatched URI throws instead of returning a
        // cursor.
        Cursor cursor = queryBuilder.query(database, projection, whereFor(uri, selection),
                selectionArgs, null, null, sortOrder);
        // A later notifyChange on this URI marks the cursor as changed, and a CursorLoader answers
        // that with a reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = database.delete(IrregularVerbTable.TABLE_NAME,
                whereFor(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rowsUpdated = database.update(IrregularVerbTable.TABLE_NAME, values,
                whereFor(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsUpdated;
    }
}

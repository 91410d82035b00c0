/*
 * Wraps one content URI with typed reads and untyped writes. insert and delete pass straight
 * through to the ContentResolver. The get methods and getCount query the URI and turn each row
 * into a fresh T that fills itself from the cursor. T needs an accessible no-argument constructor,
 * because newInstance uses Class.newInstance and rethrows any reflection failure as
 * IllegalStateException. Each query opens its own cursor and closes it before returning.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one content URI, read through the ContentResolver as instances of T.
 */
public class Dao<T extends ModelBase> {

    private final Class<T> mClass;

    private final Context mContext;

    private final Uri mUri;

    public Dao(Class<T> clazz, Context context, Uri uri) {
        mClass = clazz;
        mContext = context;
        mUri = uri;
    }

    private ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    private T newInstance(Cursor cursor) {
        try {
            T object = mClass.newInstance();
            object.fromCursor(cursor, mContext);
            return object;
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public Uri insert(ModelBase object) {
        return getContentResolver().insert(mUri, object.toContentValues());
    }

    public int delete(String selection, String[] selectionArgs) {
        return getContentResolver().delete(mUri, selection, selectionArgs);
    }

    public int delete(ModelBase object) {
        // The row is addressed by appending the object's id to the URI, with no selection, so the
        // provider must accept single-row URIs.
        return getContentResolver().delete(ContentUris.withAppendedId(mUri, object.getId()), null, null);
    }

    public List<T> get(String selection, String[] selectionArgs) {
        List<T> result = new ArrayList<T>();
        Cursor cursor = getContentResolver().query(mUri, null, selection, selectionArgs, null);
        // A new cursor starts before the first row, so moveToNext visits every row. An empty
        // result gives an empty list.
        while (cursor.moveToNext()) {
            result.add(newInstance(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * The row at that position in the table's natural order, or null past the end.
     */
    public T get(int index) {
        T result = null;
        Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
        // moveToPosition returns false for a negative index as well as one at or past the count.
        // Example: with 2 rows, get(1) reads the second row and get(2) returns null.
        if (cursor.moveToPosition(index)) {
            result = newInstance(cursor);
        }
        cursor.close();
        return result;
    }

    public int getCount() {
        // getCount runs a full query of the URI just to count it, so its cost grows with the
        // table.
        Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}

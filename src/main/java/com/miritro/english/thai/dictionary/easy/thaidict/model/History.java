/*
 * Maps one history row between a Cursor and ContentValues. fromCursor reads the id and the three
 * text columns by name and keeps the Context it was given. toContentValues writes only the three
 * text columns, so on insert the database assigns the id.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.miritro.english.thai.dictionary.easy.thaidict.model.HistoryTable.HistoryColumns;

/**
 * Row of the history table: a looked-up headword with its translations.
 */
public class History extends ModelBase {
    Context context;

    private int id;

    private String headword;

    private String lang;

    private String trans;

    public History() {
    }

    /**
     * Builds a row that has not been saved yet. Its id stays 0, because only fromCursor sets the
     * id.
     */
    public History(String headword, String lang, String trans) {
        super();
        this.headword = headword;
        this.lang = lang;
        this.trans = trans;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void fromCursor(Cursor cursor, Context context) {
        this.id = cursor.getInt(
                cursor.getColumnIndex(HistoryColumns._ID)
        );
        this.headword = cursor.getString(
                cursor.getColumnIndex(HistoryColumns.HEADWORD)
        );
        this.lang = cursor.getString(
                cursor.getColumnIndex(HistoryColumns.LANG)
        );
        this.trans = cursor.getString(
                cursor.getColumnIndex(HistoryColumns.TRANS)
        );
        this.context = context;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(HistoryColumns.HEADWORD, this.headword);
        values.put(HistoryColumns.LANG, this.lang);
        values.put(HistoryColumns.TRANS, this.trans);

        return values;
    }
}

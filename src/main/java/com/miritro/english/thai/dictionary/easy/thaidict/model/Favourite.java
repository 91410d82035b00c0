/*
 * Holds one saved favourite (headword, language and translation) and converts it to and from a
 * database row. newInstance builds an empty object and fills it from the cursor's current row
 * through fromCursor. toContentValues produces the values used to write the entry back. The id is
 * set only from a row or by setId, so the three-argument constructor leaves it at 0.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.miritro.english.thai.dictionary.easy.thaidict.model.FavouriteTable.FavouriteColumns;

public class Favourite extends ModelBase {
    Context context;

    private int id;

    private String headword;

    private String lang;

    private String trans;

    public Favourite() {
    }

    public Favourite(String headword, String lang, String trans) {
        super();
        this.headword = headword;
        this.lang = lang;
        this.trans = trans;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getHeadword() {
        return headword;
    }

    public void setHeadword(String headword) {
        this.headword = headword;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void fromCursor(Cursor cursor, Context context) {
        // Reads whichever row the cursor currently points at, so the caller must position the
        // cursor first. Columns are looked up by name, so their order in the query does not
        // matter.
        this.id = cursor.getInt(
                cursor.getColumnIndex(FavouriteColumns._ID)
        );
        this.headword = cursor.getString(
                cursor.getColumnIndex(FavouriteColumns.HEADWORD)
        );
        this.lang = cursor.getString(
                cursor.getColumnIndex(FavouriteColumns.LANG)
        );
        this.trans = cursor.getString(
                cursor.getColumnIndex(FavouriteColumns.TRANS)
        );
        this.context = context;
    }

    @Override
    public ContentValues toContentValues() {
        // The id is left out, so a new row takes its key from the table's INTEGER PRIMARY KEY
        // column, and writing these values never changes an existing key.
        ContentValues values = new ContentValues();
        values.put(FavouriteColumns.HEADWORD, this.headword);
        values.put(FavouriteColumns.LANG, this.lang);
        values.put(FavouriteColumns.TRANS, this.trans);

        return values;
    }

    public static Favourite newInstance(Cursor cursor, Context context) {
        Favourite favorite = new Favourite();
        favorite.fromCursor(cursor, context);

        return favorite;
    }
}

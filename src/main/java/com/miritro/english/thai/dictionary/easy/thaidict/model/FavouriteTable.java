/*
 * Defines the favourites table name and column names, and creates or rebuilds the table in SQLite.
 * The model and the provider read and write rows through these same column names.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class FavouriteTable {
    public static final String TABLE_NAME = "favorite_table";

    /**
     * Extending BaseColumns supplies _ID, which becomes the integer primary key.
     */
    public static class FavouriteColumns implements BaseColumns {
        public static final String HEADWORD = "headword_column";

        public static final String LANG = "lang_column";

        public static final String TRANS = "trans_column";
    }

    public static void onCreate(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(TABLE_NAME);
        builder.append(" (");
        builder.append(FavouriteColumns._ID);
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so an insert that omits it gets a
        // generated key.
        builder.append(" INTEGER PRIMARY KEY, ");
        builder.append(FavouriteColumns.HEADWORD);
        builder.append(" TEXT, ");
        builder.append(FavouriteColumns.LANG);
        builder.append(" TEXT, ");
        builder.append(FavouriteColumns.TRANS);
        builder.append(" TEXT");
        builder.append(");");

        database.execSQL(builder.toString());
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        // Any version change drops the table, discarding every saved favourite, and then recreates
        // it empty. oldVersion and newVersion are not consulted.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}

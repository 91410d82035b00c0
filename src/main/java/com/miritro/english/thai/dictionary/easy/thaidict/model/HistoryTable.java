/*
 * Defines the history table name and columns and creates or rebuilds the table. Its layout matches
 * the favourites table column for column, down to the same column name strings.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class HistoryTable {
    public static final String TABLE_NAME = "history_table";

    /**
     * _ID comes from BaseColumns and serves as the row key.
     */
    public static class HistoryColumns implements BaseColumns {
        public static final String HEADWORD = "headword_column";

        public static final String LANG = "lang_column";

        public static final String TRANS = "trans_column";
    }

    public static void onCreate(SQLiteDatabase database) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(TABLE_NAME);
        builder.append(" (");
        builder.append(HistoryColumns._ID);
        // Declared INTEGER PRIMARY KEY, so SQLite assigns the id when an insert leaves it out.
        builder.append(" INTEGER PRIMARY KEY, ");
        builder.append(HistoryColumns.HEADWORD);
        builder.append(" TEXT, ");
        builder.append(HistoryColumns.LANG);
        builder.append(" TEXT, ");
        builder.append(HistoryColumns.TRANS);
        builder.append(" TEXT");
        builder.append(");");

        database.execSQL(builder.toString());
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        // Upgrades do not migrate anything: the table and all history rows are dropped and a fresh
        // empty table is built, whatever the two version numbers are.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}

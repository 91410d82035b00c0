/*
 * Creates and upgrades tdict.db by passing each step to the favourite table and then the history
 * table. Both tables live in one file and share one version number.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of TdictProvider: the favourites and history tables.
 */
public class TdictOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new numbers on
     * the next open.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "tdict.db";

    public TdictOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FavouriteTable.onCreate(db);
        HistoryTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FavouriteTable.onUpgrade(db, oldVersion, newVersion);
        HistoryTable.onUpgrade(db, oldVersion, newVersion);
    }
}

/*
 * Opens the irregular-verb SQLite database and hands table creation and upgrades to
 * IrregularVerbTable. SQLiteOpenHelper calls onCreate when the file does not exist yet, and
 * onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IrregularVerbOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open run onUpgrade, which rebuilds the table empty.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "irregular_verb.db";

    public IrregularVerbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        IrregularVerbTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        IrregularVerbTable.onUpgrade(db, oldVersion, newVersion);
    }
}

/*
 * Names the irregular-verb table and its three verb-form columns, and builds or rebuilds the
 * table. IrregularVerbOpenHelper calls both static methods.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class IrregularVerbTable {
	public static final String TABLE_NAME = "irregular_verb_table";

	/**
	 * Inherits _ID from BaseColumns as the primary key, alongside the infinitive, past simple and
	 * past participle columns.
	 */
	public static class IrregularVerbColumns implements BaseColumns {

		public static final String INFINITIVE = "infinitive_column";

		public static final String PAST_SIMPLE = "past_simple_column";

		public static final String PAST_PARTICIPLE = "past_participle_column";
	}

	public static void onCreate(SQLiteDatabase database) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append(TABLE_NAME);
		builder.append(" (");
		builder.append(IrregularVerbColumns._ID);
		// The integer primary key is SQLite's rowid alias, so ids are generated on insert.
		builder.append(" INTEGER PRIMARY KEY, ");
		builder.append(IrregularVerbColumns.INFINITIVE);
		builder.append(" TEXT, ");
		builder.append(IrregularVerbColumns.PAST_SIMPLE);
		builder.append(" TEXT, ");
		builder.append(IrregularVerbColumns.PAST_PARTICIPLE);
		builder.append(" TEXT");
		builder.append(");");

		database.execSQL(builder.toString());
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Drops the table with all its rows before recreating it, so after an upgrade the table
		// holds no verbs until rows are inserted again.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}
}

/*
 * Contract for models stored through a Dao: each one exposes an integer id, loads itself from a
 * cursor row, and turns itself into ContentValues for writing.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public abstract class ModelBase {
    public abstract int getId();

    public abstract void setId(int id);

    public abstract void fromCursor(Cursor c, Context context);

    public abstract ContentValues toContentValues();
}

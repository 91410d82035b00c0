/*
 * Holds one irregular verb row and converts it both ways. fromCursor fills the id, the three verb
 * forms and the Context from the cursor's current row. toContentValues emits the three forms
 * without the id, so each insert gets an id from the database. The setters let a verb be built by
 * hand for insertion, and newInstance is a shortcut for reading a row.
 */
package com.miritro.english.thai.dictionary.easy.thaidict.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerbTable.IrregularVerbColumns;

/**
 * Row of the irregular verb table: the infinitive with its past simple and past participle.
 */
public class IrregularVerb extends ModelBase {
    Context context;

    private int id;

    private String infinitive;

    private String pastSimple;

    private String pastParticiple;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getInfinitive() {
        return infinitive;
    }

    public void setInfinitive(String infinitive) {
        this.infinitive = infinitive;
    }

    public String getPastSimple() {
        return pastSimple;
    }

    public void setPastSimple(String pastSimple) {
        this.pastSimple = pastSimple;
    }

    public String getPastParticiple() {
        return pastParticiple;
    }

    public void setPastParticiple(String pastParticiple) {
        this.pastParticiple = pastParticiple;
    }

    @Override
    public void fromCursor(Cursor cursor, Context context) {
        // Columns are looked up by name, so any projection that includes these four columns works,
        // in any order.
        this.id = cursor.getInt(
                cursor.getColumnIndex(IrregularVerbColumns._ID)
        );
        this.infinitive = cursor.getString(
                cursor.getColumnIndex(IrregularVerbColumns.INFINITIVE)
        );
        this.pastSimple = cursor.getString(
                cursor.getColumnIndex(IrregularVerbColumns.PAST_SIMPLE)
        );
        this.pastParticiple = cursor.getString(
                cursor.getColumnIndex(IrregularVerbColumns.PAST_PARTICIPLE)
        );
        this.context = context;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(IrregularVerbColumns.INFINITIVE, this.infinitive);
        values.put(IrregularVerbColumns.PAST_SIMPLE, this.pastSimple);
        values.put(IrregularVerbColumns.PAST_PARTICIPLE, this.pastParticiple);

        return values;
    }

    /**
     * Reads only the current row, so the caller must position the cursor first.
     */
    public static IrregularVerb newInstance(Cursor cursor, Context context) {
        IrregularVerb verb = new IrregularVerb();
        verb.fromCursor(cursor, context);

        return verb;
    }
}

/*
 * Exercises the model layer against the app's real content providers under Robolectric. One test
 * runs the favourite helper through insert, filtered and positional reads, count and both kinds of
 * delete, checking after each write that exactly one FavoriteWidgetService start was recorded.
 * Another checks TdictProvider's single-row URIs, MIME types and URI rejection. The last
 * round-trips an irregular verb through its helper and deletes it with an id URI plus a selection.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.miritro.english.thai.dictionary.easy.thaidict.model.Favourite;
import com.miritro.english.thai.dictionary.easy.thaidict.model.FavouriteDaoHelper;
import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerb;
import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerbDaoHelper;
import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerbProvider;
import com.miritro.english.thai.dictionary.easy.thaidict.model.TdictProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * getNextStartedService removes the intent it returns, so a null on the second call proves the
     * write started the service exactly once.
     */
    private void assertWidgetsRefreshed() {
        assertEquals(FavoriteWidgetService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void favouritesAreStoredReadAndDeletedAndRefreshTheWidgets() {
        FavouriteDaoHelper helper = new FavouriteDaoHelper(app);
        helper.insert(new Favourite("cat", "en", "แมว"));
        assertWidgetsRefreshed();
        helper.insert(new Favourite("บ้าน", "th", "house"));
        assertWidgetsRefreshed();

        // The lang filter finds the Thai row whatever order the table returns.
        Favourite thai = (Favourite) helper.get("lang_column = ?", new String[] { "th" }).get(0);
        assertEquals("บ้าน", thai.getHeadword());
        assertEquals("house", thai.getTrans());
        // Position 0 of the unsorted query is expected to be the first row inserted.
        assertEquals("cat", ((Favourite) helper.get(0)).getHeadword());
        assertEquals(2, helper.getCount());

        helper.delete("headword_column = ?", new String[] { "cat" });
        assertWidgetsRefreshed();
        // This delete uses the id that fromCursor read into the object.
        helper.delete(thai);
        assertWidgetsRefreshed();
        assertEquals(0, helper.getCount());
    }

    @Test
    public void idUrisReachOneRowAndUnknownUrisThrow() {
        Uri collection = TdictProvider.HISTORY_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("headword_column", "big");
        // The same values go in twice, giving two "big" rows, so later checks can tell a one-row
        // operation from a table-wide one.
        Uri first = resolver.insert(collection, values);
        resolver.insert(collection, values);
        values.put("headword_column", "large");

        // The id URI limits the update to the first row, so 1 row changes, not 2.
        assertEquals(1, resolver.update(first, values, null, null));
        // The id condition and the selection are joined with AND. The first row already reads
        // "large", so nothing matches.
        assertEquals(0, resolver.update(first, values, "headword_column = ?", new String[] { "big" }));
        Cursor cursor = resolver.query(first, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("large", cursor.getString(cursor.getColumnIndex("headword_column")));
        assertEquals(1, cursor.getCount());
        assertEquals(1, resolver.delete(first, null, null));
        // Exactly one of the two rows remains after the delete through the id URI.
        assertEquals(1, resolver.query(collection, null, null, null, null).getCount());

        assertEquals("vnd.android.cursor.dir/historys", resolver.getType(collection));
        assertEquals("vnd.android.cursor.item/favorite",
                resolver.getType(ContentUris.withAppendedId(TdictProvider.FAVORITE_CONTENT_URI, 3)));
        assertEquals("vnd.android.cursor.item/irregular_verb",
                resolver.getType(ContentUris.withAppendedId(IrregularVerbProvider.IRREGULAR_VERB_CONTENT_URI, 3)));
        Uri unknown = Uri.parse("content://" + TdictProvider.AUTHORITY + "/words");
        assertNull(resolver.getType(unknown));
        // insert accepts only the collection URI, so an unknown path, a single-row URI and a
        // non-numeric id segment all throw IllegalArgumentException.
        for (Uri uri : new Uri[] { unknown, first, Uri.withAppendedPath(IrregularVerbProvider.IRREGULAR_VERB_CONTENT_URI, "x") }) {
            try {
                resolver.insert(uri, values);
                fail(uri.toString());
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void irregularVerbsAreCountedAndReadBack() {
        IrregularVerbDaoHelper helper = new IrregularVerbDaoHelper(app);
        IrregularVerb verb = new IrregularVerb();
        verb.setInfinitive("go");
        verb.setPastSimple("went");
        verb.setPastParticiple("gone");
        helper.insert(verb);
        assertEquals(1, helper.getCount());
        IrregularVerb read = (IrregularVerb) helper.get(0);
        assertEquals("went", read.getPastSimple());
        assertEquals("gone", read.getPastParticiple());
        Uri row = ContentUris.withAppendedId(IrregularVerbProvider.IRREGULAR_VERB_CONTENT_URI, read.getId());
        // The row is deleted only because both the id from the URI and the infinitive in the
        // selection match it.
        assertEquals(1, resolver.delete(row, "infinitive_column = ?", new String[] { "go" }));
        assertEquals(0, helper.getCount());
    }
}

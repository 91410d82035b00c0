/*
 * Covers startup: the database copy done by DatabasePrepareActivity, the first page MainActivity
 * shows, the quit dialog on Back, and keeping the selected tab when the window is recreated. The
 * database test controls when a copy happens by writing the stored version in the
 * DatabasePrepareActivity preferences; setting it to 0 forces a fresh copy.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.miritro.english.thai.dictionary.easy.thaidict.model.IrregularVerbDaoHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String page(MainActivity main, int id) {
        return shadowOf((WebView) main.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void launcherCopiesDatabaseAndSeedsVerbsOnceAndCopiesANewerVersion() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = App.prepare();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        File db = app.getDatabasePath("yaitron_android.db");
        // The size of the first copy is kept so a later recopy can be checked against it.
        long size = db.length();
        assertTrue(size > 0);

        // The database is overwritten with five bytes. Preparing again leaves it at five bytes, so
        // an up-to-date version is not copied again.
        try (FileWriter writer = new FileWriter(db)) {
            writer.write("stale");
        }
        App.prepare();
        assertEquals(5, db.length());
        // a newer version is copied once, with one main window, though the phone turns meanwhile
        app.getSharedPreferences("DatabasePrepareActivity", 0).edit().putInt("database version", 0).commit();
        ActivityController<DatabasePrepareActivity> turned =
                Robolectric.buildActivity(DatabasePrepareActivity.class).setup();
        Configuration land = new Configuration(app.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.configurationChange(land);
        // After the turn, exactly one activity has been started, the file is back to its first
        // size and ten verbs are seeded.
        App.waitFor(turned.get()::isFinishing);
        assertNotNull(shadowOf(turned.get()).getNextStartedActivity());
        assertNull(shadowOf(turned.get()).getNextStartedActivity());
        assertEquals(size, db.length());
        assertEquals(10, new IrregularVerbDaoHelper(app).getCount());

        // a directory in the database's place makes the copy fail
        db.delete();
        // mkdirs on a child path leaves a directory where the file should be. The activity must
        // then finish without starting main and show the database error toast.
        new File(db, "x").mkdirs();
        app.getSharedPreferences("DatabasePrepareActivity", 0).edit().putInt("database version", 0).commit();
        DatabasePrepareActivity failed = Robolectric.buildActivity(DatabasePrepareActivity.class).setup().get();
        App.waitFor(failed::isFinishing);
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertEquals(App.app(R.string.database_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainOpensOnTheAboutPageAndShowsAHeadwordExtra() {
        MainActivity main = App.main();
        App.waitFor(() -> true);
        // On first launch the about WebView shows the version line. A HEADWORD extra instead makes
        // main look the word up in the dictionary WebView.
        assertTrue(page(main, R.id.webViewAbout).contains("Version 1.0"));

        MainActivity shown = App.main(App.prepare().putExtra(Constants.HEADWORD, "big"));
        App.waitFor(() -> page(shown, R.id.webView).contains("ใหญ่"));
    }

    @Test
    public void backOnAnEmptyFieldAsksBeforeQuitting() {
        MainActivity main = App.main();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.waitFor(main::isFinishing);
    }

    @Test
    public void aRecreatedMainWindowKeepsItsTabAndBackThereSkipsTheDictionary() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, App.prepare()).setup();
        // Tab 1 is the favourites tab: after recreation the dict fragment is hidden and the
        // favourites fragment is shown.
        controller.get().getSupportActionBar().setSelectedNavigationItem(1);
        MainActivity main = controller.recreate().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(fragments.findFragmentByTag("dict").isHidden());
        assertFalse(fragments.findFragmentByTag("favourites").isHidden());

        ((TextView) main.findViewById(R.id.edtQuery)).setText("big");
        // Even with text in the query field, Back on the favourites tab goes straight to the quit
        // dialog.
        main.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

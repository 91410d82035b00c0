/*
 * Drives the dictionary tab end to end under Robolectric, with MainActivity started by App.main
 * after the database preparation step. Helpers wrap the common moves. search types a word, clicks
 * Search and waits for the animator to show child 0, the result page. page reads the HTML last
 * loaded into the WebView, and rows lists a provider's rows as headword/lang=trans. The tests
 * cover prefix suggestions and the no-match row, rendered entries and the history they leave,
 * links, favourites and the back key, pronunciation by TextToSpeech or MediaPlayer, and view
 * intents with their failure toasts.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import static com.miritro.english.thai.dictionary.easy.thaidict.model.TdictProvider.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.miritro.widget.ClearableAutoCompleteTextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DictFragmentTest {
    MainActivity main;
    ClearableAutoCompleteTextView query;
    WebView web;
    ViewAnimator animator;
    CheckBox fav;

    @Before
    public void start() {
        main = App.main();
        // One idle pass lets the work posted during startup run before the views are looked up.
        App.waitFor(() -> true);
        query = (ClearableAutoCompleteTextView) main.findViewById(R.id.edtQuery);
        web = (WebView) main.findViewById(R.id.webView);
        animator = (ViewAnimator) main.findViewById(R.id.viewAnimator);
        fav = (CheckBox) main.findViewById(R.id.ckbFav);
    }

    String page() {
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    void shown() {
        // Child 0 of the animator is the result page. The empty-query and no-match states leave it
        // on child 2, as the tests check.
        App.waitFor(() -> animator.getDisplayedChild() == 0);
    }

    void search(String word) {
        query.setText(word);
        click(R.id.btnSearch);
        shown();
    }

    void click(int id) {
        main.findViewById(id).performClick();
        // waitFor with a condition that is already true still idles the main looper once, so the
        // work the click posted runs.
        App.waitFor(() -> true);
    }

    void link(String url) {
        // The client must claim the URL by returning true, instead of letting the WebView load it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    void opened(String url) {
        // getNextStartedActivity consumes the intent, so successive calls check the launches in
        // the order they happened.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    void toast(int id) {
        assertEquals(App.app(id), ShadowToast.getTextOfLatestToast());
    }

    List<String> rows(Uri uri) {
        List<String> list = new ArrayList<>();
        // The cursor is closed by try-with-resources. Both the favourite and the history tables
        // carry these three column names.
        try (Cursor c = main.getContentResolver().query(uri, null, null, null, null)) {
            while (c.moveToNext()) {
                list.add(c.getString(c.getColumnIndex("headword_column")) + "/" + c.getString(c.getColumnIndex("lang_column")) + "=" + c.getString(c.getColumnIndex("trans_column")));
            }
        }
        return list;
    }

    /** Taps a row of the suggestion list; Robolectric's window has no focus, so it is shown here. */
    void tap(int position) {
        query.showDropDown();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // performItemClick needs a view for the row, so one is built from the adapter for that
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        App.waitFor(() -> true);
    }

    @Test
    public void typedPrefixListsHeadwordsAndNotFoundRowDoesNothing() {
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) query.getAdapter();
        query.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        query.setText("b");
        // For "b" the suggestion cursor holds bank and then big, so position 1 is big.
        App.waitFor(() -> adapter.getCount() == 2);
        assertEquals("bank", adapter.convertToString((Cursor) adapter.getItem(0)));
        assertEquals("big", adapter.convertToString((Cursor) adapter.getItem(1)));
        tap(1);
        shown();
        // Tapping a suggestion looks the word up like a search and records it in history, as the
        // last assertion of this test shows.
        assertTrue(page().contains("1. <i>[ADJ]</i> ใหญ่"));
        // "look up" matches the full-text query but does not start with "up"
        query.setText("up");
        App.waitFor(() -> adapter.getCount() == 1);
        assertEquals(" No match for \"up\"", adapter.convertToString((Cursor) adapter.getItem(0)));
        tap(0);
        // The no-match row clears the query and shows child 2 without a lookup, so history still
        // holds only big.
        assertEquals(2, animator.getDisplayedChild());
        assertEquals("", query.getText().toString());
        assertEquals(asList("big/en=ใหญ่"), rows(HISTORY_CONTENT_URI));
    }

    @Test
    public void searchShowsEntriesAndSavesOneHistoryRowPerHeadword() {
        // Searching with an empty query shows child 2 instead of a page.
        click(R.id.btnSearch);
        assertEquals(2, animator.getDisplayedChild());
        search("bank");
        assertTrue(page().contains("1. <i>[N]</i> ธนาคาร</div>"));
        assertTrue(page().contains("2. <i>[N]</i> ฝั่งแม่น้ำ, ตลิ่ง</div><div style=\"margin-top:3px; margin-left: 5px;\"><strong>def.</strong> the land beside a river"));
        search("big");
        assertTrue(page().contains("syn.</strong> <a style=\"color:#2700FF;\" href=\"lookup://dict.example/large\">large</a></div>"));
        assertTrue(page().contains("ant.</strong> <a style=\"color:#2700FF;\" href=\"lookup://dict.example/small\">small</a></div>"));
        assertTrue(page().contains("<strong>e.g.</strong> a big house"));
        search("บ้าน");
        assertTrue(page().contains("<strong>clf.</strong> หลัง"));
        // After a repeat of bank and two words with no definitions, history holds one row per
        // headword. bank's row now comes after บ้าน, following its repeat search, and xyz and "big
        // are stored with empty translations.
        search("bank");
        search("xyz");
        assertTrue(page().contains(App.app(R.string.no_definitions)));
        search("\"big");
        assertTrue(page().contains(App.app(R.string.no_definitions)));
        assertEquals(asList("big/en=ใหญ่", "บ้าน/th=house; home", "bank/en=ธนาคาร, ฝั่งแม่น้ำ, ตลิ่ง", "xyz/en=", "\"big/th="),
                rows(HISTORY_CONTENT_URI));
    }

    @Test
    public void linkFavouriteAndBackStack() {
        search("big");
        assertFalse(fav.isChecked());
        // Checking the box saves big as a favourite, which the list check further down confirms.
        fav.performClick();
        link("lookup://dict.example/large");
        main.onBackPressed(); // ignored while loading
        shown();
        assertTrue(page().contains("1. <i>[ADJ]</i> ใหญ่, กว้าง"));
        assertEquals("large", query.getText().toString());
        assertFalse(fav.isChecked());
        query.setText("");
        // Clearing the query switches to child 2. The next back press restores the previous entry,
        // big, with its page and its checked favourite box.
        App.waitFor(() -> animator.getDisplayedChild() == 2);
        main.onBackPressed();
        assertEquals(0, animator.getDisplayedChild());
        assertEquals("big", query.getText().toString());
        assertTrue(page().contains("a big house"));
        assertTrue(fav.isChecked());
        assertEquals(asList("big/en=ใหญ่"), rows(FAVORITE_CONTENT_URI));
        // Unchecking the box deletes the favourite row straight away.
        fav.performClick();
        assertEquals(asList(), rows(FAVORITE_CONTENT_URI));
        // With nothing left to go back to, the first press clears the query. The next press
        // reaches MainActivity's quit dialog, which the default settings enable.
        main.onBackPressed();
        assertEquals("", query.getText().toString());
        main.onBackPressed();
        assertEquals(App.app(R.string.really_quit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void speakUsesTextToSpeechForEnglishAndMediaPlayerForThai() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records each MediaPlayer's shadow as it is created, so the test can inspect
        // the player the fragment made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        query.setText("cat");
        click(R.id.btnSpeak);
        assertEquals("cat", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // MediaInfo registered for the exact URL the fragment builds for the Thai word lets the
        // shadow player prepare and start.
        DataSource cat = DataSource.toDataSource("http://translate.google.com/translate_tts?tl=th&q=%E0%B9%81%E0%B8%A1%E0%B8%A7&ie=utf-8");
        ShadowMediaPlayer.addMediaInfo(cat, new MediaInfo(1000, 0));
        query.setText("แมว");
        click(R.id.btnSpeak);
        assertEquals(cat, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        MediaInfo broken = new MediaInfo(1000, 0);
        broken.scheduleErrorAtOffset(50, 1, 0);
        // Registering again for the same source replaces its info, so the next play hits an error
        // 50 ms in. Idling 100 ms lets the error fire and the fragment show its toast.
        ShadowMediaPlayer.addMediaInfo(cat, broken);
        click(R.id.btnSpeak);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        toast(R.string.cannot_play_this_file);
    }

    @Test
    public void linksOpenViewIntentsOrTellWhyNot() {
        query.setText("big");
        // Until activity checks are turned on, every view intent is recorded as started.
        click(R.id.btnWiki);
        opened("http://en.m.wikipedia.org/wiki/big");
        click(R.id.btnRateUs);
        opened("market://details?id=" + main.getPackageName());
        link("http://example.com/");
        opened("http://example.com/");
        // From here Robolectric starts only intents that resolve to an activity. None do, so Rate
        // us and the web link fall back to toasts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.btnRateUs);
        toast(R.string.no_google_play);
        link("http://example.com/");
        toast(R.string.no_support_application);
        // With a null active network, the Wikipedia button reports no connection instead of
        // opening a page.
        shadowOf((ConnectivityManager) main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.btnWiki);
        toast(R.string.no_internet_connection);
    }
}

/*
 * Tests the online features against local HTTP servers, one on port 80 for dictionary pages and
 * one on port 8001 for scores, each stopped after its test. The dictionary test covers lookups,
 * the styled page, Back, following search and sound links through the WebView client, a server
 * failure and a missing network. The leaderboard test covers the no-network toast and a refresh
 * that lists ranked scores. Page content is read from the WebView's last loadDataWithBaseURL call
 * once viewAnimator has left child 1.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.LongdoServer;
import standin.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    private HttpServer server;
    private final ShadowConnectivityManager network = shadowOf(
            RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
    private EditText edtQuery;
    private WebView webView;
    private ViewAnimator viewAnimator;

    @After
    public void stopServer() {
        // Both tests assign server in their first statement, so it is set before anything else can
        // fail.
        server.stop(0);
    }

    private String page() {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private String waitForPage() {
        App.waitFor(() -> viewAnimator.getDisplayedChild() != 1);
        return page();
    }

    private static String link(String page, String part) {
        // part is a regex fragment, which is why callers escape "?". The leading greedy .* means
        // the last matching href is captured. If nothing matches, replaceAll returns the whole
        // page unchanged.
        return page.replaceAll("(?s).*href=\"([^\"]*" + part + "[^\"]*)\".*", "$1");
    }

    @Test
    public void longdoPagesBackLinkSoundErrorAndNoNetwork() throws Exception {
        server = LongdoServer.start(80);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, App.prepare()).setup();
        // a window recreated while its page loads drops the answer that comes later
        ((EditText) controller.get().findViewById(R.id.edtQuery)).setText("big");
        controller.get().findViewById(R.id.btnLongdo).performClick();
        // The fields below are taken from the recreated activity, not the one that started the
        // first lookup.
        MainActivity main = controller.recreate().get();
        edtQuery = (EditText) main.findViewById(R.id.edtQuery);
        webView = (WebView) main.findViewById(R.id.webView);
        viewAnimator = (ViewAnimator) main.findViewById(R.id.viewAnimator);
        View btnLongdo = (View) main.findViewById(R.id.btnLongdo);
        // The expected style is longdo_style formatted with the light font colour, and the page's
        // body font rule must follow it directly.
        String style = main.getString(R.string.longdo_style, Constants.LIGHT_FONT_COLOR);

        edtQuery.setText("big");
        btnLongdo.performClick();
        String big = waitForPage();
        assertTrue(big, big.contains(style + "body { font-family") && big.contains("ใหญ่, โต"));
        edtQuery.setText("cat");
        btnLongdo.performClick();
        assertTrue(waitForPage().contains("แมว"));
        // Back restores both the previous query and the exact earlier page.
        main.onBackPressed();
        assertEquals("big", edtQuery.getText().toString());
        assertEquals(big, page());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Following a search link from the page runs a new lookup: the query field takes the
        // linked word and the page is replaced.
        client.shouldOverrideUrlLoading(webView, link(big, "mobile.php\\?search="));
        assertTrue(waitForPage().contains("ใหญ่, กว้าง"));
        assertEquals("large", edtQuery.getText().toString());

        String sound = link(page(), "/sound/");
        // ShadowMediaPlayer needs media info registered for a data source before it can play it.
        // The create listener captures the player's shadow so the test can wait until playback has
        // started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        client.shouldOverrideUrlLoading(webView, sound);
        App.waitFor(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED);

        // With the server stopped, the lookup fails: an error toast is shown and the animator
        // returns to child 0. With no active network, the toast is checked right after the click.
        server.stop(0);
        btnLongdo.performClick();
        waitForPage();
        assertEquals(App.app(R.string.longdo_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, viewAnimator.getDisplayedChild());
        network.setActiveNetworkInfo(null);
        btnLongdo.performClick();
        assertEquals(App.app(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaderboardNeedsNetworkAndRefreshListsScoresInOrder() throws Exception {
        server = ScoreServer.start(8001);
        // The active network info is saved before it is cleared, so it can be restored for the
        // refresh.
        NetworkInfo info = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        LeaderboardActivity board = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        assertEquals(App.app(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());

        network.setActiveNetworkInfo(info);
        shadowOf(board).clickMenuItem(Constants.MENU_REFRESH_ITEM);
        ListView list = (ListView) board.findViewById(android.R.id.list);
        App.waitFor(() -> list.getChildCount() == 3);
        // Each of the three rows is flattened to position, name, score and date, each followed by
        // "|". Scores carry a thousands separator and the word points.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int id : new int[] { R.id.txtPosition, R.id.txtUserName, R.id.txtScore, R.id.txtDate }) {
                rows.append(((TextView) row.findViewById(id)).getText()).append('|');
            }
        }
        assertEquals("1.|Somchai|12,345 points|2026-12-01|2.|Alice|870 points|2026-11-28|"
                + "3.|Niran|42 points|2026-11-20|", rows.toString());
    }
}

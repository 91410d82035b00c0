/*
 * Drives the favourites tab and the favourites home-screen widget under Robolectric, using
 * favourites inserted directly through FavouriteDaoHelper. The tab test filters the list with the
 * language radio buttons, deletes a row through the long-press popup and looks a word up by
 * tapping its row. The widget tests pass every service start the app made to one
 * FavoriteWidgetService and read each widget's views back as compact strings. The widget tests
 * must set service and widgetId before calling widget() or click(), because both read them.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import com.miritro.english.thai.dictionary.easy.thaidict.model.Favourite;
import com.miritro.english.thai.dictionary.easy.thaidict.model.FavouriteDaoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FavouriteDaoHelper favourites = new FavouriteDaoHelper(app);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private FavoriteWidgetService service;
    private int widgetId;

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Renders each visible row as text1=text2; in child order, so a list showing house and water
     * gives "house=…;water=…;" and an empty list gives "". Only rows laid out as children are
     * counted, not every adapter item.
     */
    private static String rows(ListView list) {
        String rows = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows += text(row, android.R.id.text1) + "=" + text(row, android.R.id.text2) + ";";
        }
        return rows;
    }

    private void add(String headword, String lang, String trans) {
        favourites.insert(new Favourite(headword, lang, trans));
    }

    @Test
    public void tabListsByLanguageLooksUpOnTapAndDeletesOnLongPress() {
        MainActivity main = App.main();
        add("water", "en", "น้ำ");
        add("แมว", "th", "cat");
        add("house", "en", "บ้าน");
        // Navigation index 1 is the favourites tab. Of the three inserted rows, only the two
        // English ones are listed, and house comes before water even though water was added first.
        main.getSupportActionBar().setSelectedNavigationItem(1);
        App.waitFor(() -> true);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        App.waitFor(() -> list.getChildCount() == 2);
        assertEquals("house=บ้าน;water=น้ำ;", rows(list));

        // The Thai radio button narrows the list to the single Thai entry. Switching back to
        // English restores both rows, and the delete step below relies on water being the second
        // child.
        main.findViewById(R.id.rdoThai).performClick();
        App.waitFor(() -> list.getChildCount() == 1);
        assertEquals("แมว=cat;", rows(list));
        main.findViewById(R.id.rdoEnglish).performClick();
        App.waitFor(() -> list.getChildCount() == 2);

        View water = list.getChildAt(1);
        // Only ACTION_DOWN is dispatched, with no ACTION_UP. The looper is then advanced one
        // second so the press becomes a long press and opens the popup, whose first child is the
        // delete entry.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, water.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView delete = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals(App.app(R.string.delete), delete.getText().toString());
        delete.performClick();
        // Deleting dismisses the popup, and the list reloads with the one remaining English
        // favourite.
        assertFalse(popup.isShowing());
        App.waitFor(() -> list.getChildCount() == 1);
        assertEquals("house=บ้าน;", rows(list));

        // Tapping a row looks the word up: the dictionary page loads its entry, navigation returns
        // to tab 0 and the query field holds the headword.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        WebView page = (WebView) main.findViewById(R.id.webView);
        App.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL().data.contains("บ้าน"));
        assertEquals(0, main.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("house", text(main.getWindow().getDecorView(), R.id.edtQuery));
    }

    /** Runs the service on what the app started, as the system would, and shows the widget. */
    private String widget() {
        App.waitFor(() -> true);
        // Robolectric only records startService calls, so each recorded intent is taken one at a
        // time and handed to onStartCommand until none remain.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 0);
        }
        View view = widgets.getViewFor(widgetId);
        // Each snapshot is headword=translations, then <> only when both arrows are visible, then
        // a semicolon, so several steps can be joined and checked in one assert.
        return text(view, R.id.txtHeadword) + "=" + text(view, R.id.txtTranslations)
                + (view.findViewById(R.id.imgNavLeft).getVisibility() == View.VISIBLE
                && view.findViewById(R.id.imgNavRight).getVisibility() == View.VISIBLE ? "<>" : "") + ";";
    }

    /**
     * Clicks a view of the widget selected by widgetId, which fires whatever intent that widget
     * attached, then returns the snapshot after the resulting service starts have been handled.
     */
    private String click(int id) {
        widgets.getViewFor(widgetId).findViewById(id).performClick();
        return widget();
    }

    @Test
    public void widgetStepsThroughFavouritesWrapsAutoAdvancesAndOpensTheWord() {
        widgetId = widgets.createWidget(FavoriteWidgetProvider.class, R.layout.widget_favorite);
        service = Robolectric.buildService(FavoriteWidgetService.class).create().get();
        // With no favourites, the widget shows the Favourites label and a dash, and no arrows.
        assertEquals("Favourites=-;", widget());

        add("water", "en", "น้ำ");
        add("house", "en", "บ้าน");
        // With two favourites the widget starts on water. Right goes to house, and right again
        // wraps to water; left wraps to house, and left again returns to water, giving five
        // snapshots.
        assertEquals("water=น้ำ<>;house=บ้าน<>;water=น้ำ<>;house=บ้าน<>;water=น้ำ<>;",
                widget() + click(R.id.imgNavRight) + click(R.id.imgNavRight)
                        + click(R.id.imgNavLeft) + click(R.id.imgNavLeft));

        // The service schedules a repeating RTC_WAKEUP alarm every 5000 ms. Firing it once
        // advances the widget from water to house.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(5000, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        assertEquals("house=บ้าน<>;", widget());

        // Tapping the translations starts MainActivity with the shown headword in the HEADWORD
        // extra.
        click(R.id.txtTranslations);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("house", open.getStringExtra(Constants.HEADWORD));
    }

    @Test
    public void eachWidgetStepsAndOpensItsOwnWordAndTheAlarmStepsThemAll() {
        add("water", "en", "น้ำ");
        add("house", "en", "บ้าน");
        int first = widgets.createWidget(FavoriteWidgetProvider.class, R.layout.widget_favorite);
        widgetId = widgets.createWidget(FavoriteWidgetProvider.class, R.layout.widget_favorite);
        service = Robolectric.buildService(FavoriteWidgetService.class).create().get();
        widget();
        // After the first widget's right arrow is clicked, the second widget still shows water, so
        // each widget keeps its own position.
        widgets.getViewFor(first).findViewById(R.id.imgNavRight).performClick();
        assertEquals("water=น้ำ<>;", widget());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // One alarm advances both widgets: the second goes from water to house, and the first,
        // already on house, wraps to water. The opened extra and the later left and right clicks
        // on the first widget confirm this.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertEquals("house=บ้าน<>;", widget());
        widgetId = first;
        click(R.id.txtTranslations);
        assertEquals("water", shadowOf(app).getNextStartedActivity().getStringExtra(Constants.HEADWORD));
        assertEquals("house=บ้าน<>;water=น้ำ<>;", click(R.id.imgNavLeft) + click(R.id.imgNavRight));
    }
}

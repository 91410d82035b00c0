/*
 * Checks what the settings screen changes in MainActivity: the theme, the font size and the quit
 * confirmation. Each test opens settings with the main window's settings button and leaves through
 * back(). back() delivers the settings result code to MainActivity, so its handling of RESULT_OK
 * and RESULT_CANCELED can be asserted.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final MainActivity main = App.main();

    private SettingsActivity openSettings() {
        main.findViewById(R.id.btnSetting).performClick();
        return App.started(main, SettingsActivity.class);
    }

    /** Presses Back in the settings and hands its result to MainActivity, as the system does. */
    private int back(SettingsActivity settings) {
        settings.onBackPressed();
        ShadowActivity shadow = shadowOf(settings);
        // The request is peeked, not consumed, from main's started-for-result activities. It is
        // passed back with the settings' result code and no data.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadow.getResultCode(), null);
        return shadow.getResultCode();
    }

    private static WebView search(MainActivity activity, String word) {
        ((TextView) activity.findViewById(R.id.edtQuery)).setText(word);
        activity.findViewById(R.id.btnSearch).performClick();
        return (WebView) activity.findViewById(R.id.webView);
    }

    @Test
    public void themeChangeRestartsMainInDarkThemeAndAnUndoneChangeDoesNot() {
        SettingsActivity settings = openSettings();
        // Choosing dark and then light again ends with no change, so settings report
        // RESULT_CANCELED and main keeps running.
        settings.findViewById(R.id.rdoDark).performClick();
        settings.findViewById(R.id.rdoLight).performClick();
        assertEquals(Activity.RESULT_CANCELED, back(settings));
        assertFalse(main.isFinishing());

        settings = openSettings();
        settings.findViewById(R.id.rdoDark).performClick();
        // A real theme change returns RESULT_OK: main finishes and a new MainActivity starts with
        // DarkTheme, whose pages use the dark font colour.
        assertEquals(Activity.RESULT_OK, back(settings));
        assertTrue(main.isFinishing());
        MainActivity restarted = App.started(main, MainActivity.class);
        assertEquals(R.style.DarkTheme, restarted.getThemeResId());
        WebView webView = search(restarted, "cat");
        App.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("color:" + Constants.DARK_FONT_COLOR));
    }

    @Test
    public void fontSizeIsSavedWhenTheDragEndsAndUsedByTheNextPage() {
        SettingsActivity settings = openSettings();
        SeekBar seekBar = (SeekBar) settings.findViewById(R.id.skbFontSize);
        assertEquals(6, seekBar.getProgress());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The bar is moved by hand and the listener is called with fromUser true, then
        // onStopTrackingTouch. Progress 10 is shown as 18 pt. A font change alone returns
        // RESULT_CANCELED, yet the next search still uses 18pt.
        seekBar.setProgress(10);
        listener.onProgressChanged(seekBar, 10, true);
        listener.onStopTrackingTouch(seekBar);
        assertEquals("18 pt", ((TextView) settings.findViewById(R.id.txtFontSize)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, back(settings));

        WebView webView = search(main, "cat");
        App.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("font-size: 18pt"));
    }

    @Test
    public void confirmQuitOffLetsBackQuitAtOnce() {
        SettingsActivity settings = openSettings();
        // Tapping the row unticks the checkbox. With confirmation off, Back finishes main directly
        // instead of showing a dialog.
        settings.findViewById(R.id.layoutConfirmQuit).performClick();
        assertFalse(((android.widget.CheckBox) settings.findViewById(R.id.ckbConfirmQuit)).isChecked());
        back(settings);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

package com.miritro.english.thai.dictionary.easy.thaidict;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherPreparesDatabaseAndOpensMainOnAboutPage() {
        Intent intent = App.prepare();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = App.main(intent);
        App.waitFor(() -> true);
        WebView about = (WebView) main.findViewById(R.id.webViewAbout);
        String html = shadowOf(about).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Version 1.0"));
    }
}

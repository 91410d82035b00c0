/*
 * Shared Robolectric helpers. prepare builds DatabasePrepareActivity and waits until it starts its
 * next activity, main builds MainActivity from that intent, and started builds whichever activity
 * another one launched. waitFor is the polling loop the tests use to let queued main-thread work
 * and background threads finish.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: starts the app as its launcher does and waits on its background threads. */
final class App {

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs every task already posted to the main looper, including results that
            // background threads posted back, before the condition is checked. The 10 ms sleep
            // gives those threads time between polls, and the assertion fails the test after ten
            // seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs DatabasePrepareActivity and returns the intent it starts. */
    static Intent prepare() {
        Activity prepare = Robolectric.buildActivity(DatabasePrepareActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The lambda stores the intent as a side effect through a one-element array, because
        // captured locals must be effectively final.
        waitFor(() -> (next[0] = shadowOf(prepare).getNextStartedActivity()) != null);
        return next[0];
    }

    static MainActivity main() {
        return main(prepare());
    }

    static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String app(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

/*
 * Launches the app and renders the main window into a PNG file, using Robolectric's native
 * graphics mode so real drawing happens. It produces an image to look at and asserts nothing.
 */
package com.miritro.english.thai.dictionary.easy.thaidict;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app from its launcher activity and saves the main window to target/main-window.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = App.main();
        App.waitFor(() -> true);
        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the action bar and content are drawn
        // together.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws. The quality of 100
        // has no effect on lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/main-window.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

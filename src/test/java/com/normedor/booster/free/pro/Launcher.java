package com.normedor.booster.free.pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: taps the app's icon with Robolectric as the host, prints the main
 * screen's info and the notification, and saves a picture of the main window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * Marked as a test only so the Robolectric runner hosts it.
     */
    @Test
    public void start() throws Exception {
        MainActivity main = AppRunner.start().get();
        System.out.println(((TextView) main.findViewById(R.id.infoTextView)).getText());
        System.out.println("Notification: " + AppRunner.notificationText());
        View window = main.getWindow().getDecorView();
        // setup() has laid out the window, so its size is nonzero; native graphics draws real
        // pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must exist or this
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

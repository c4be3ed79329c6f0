/*
 * Starts the launcher's main screen and lets the main looper run for a second. It then walks the
 * content view tree, printing each button's label and each other text view's text, and renders the
 * whole window into a PNG file.
 */
package com.garleno.launcherapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the launcher under Robolectric (the README's start command; not part of the test run):
 * the application from the manifest, then MainActivity and a second of its render loop. Prints
 * what the screen shows and writes it to target/launcher-main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor advances the looper's clock, so a second's worth of posted and delayed work runs
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewGroup content = activity.findViewById(android.R.id.content);
        print(content);
        View screen = activity.getWindow().getDecorView();
        // Native graphics mode is what lets draw put real pixels into this ARGB_8888 bitmap, which
        // is sized to the decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/launcher-main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launcher-main-screen.png");
    }

    private static void print(View view) {
        // Button is a TextView subclass, so it must be tested first or buttons would print as
        // status lines.
        if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView) {
            System.out.println("Status: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Views of any other type, such as images, print nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

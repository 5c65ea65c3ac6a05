/*
 * Runs the app's launch under Robolectric and shows which screen comes up first. It calls
 * ApiServerRule.startServer, then builds MainActivity from a MAIN intent. If that activity asked
 * to start another one, it builds that activity by hand from the recorded intent. It then drains
 * the main looper, prints the visible texts and renders the decor view into a fixed-size bitmap.
 */
package com.sm.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sm.android.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the replacement API server, then the launcher activity, and
 * whatever screen it opens. Prints the texts on that screen and saves a picture of it as
 * target/start-screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before setup() runs the launcher's onCreate, onStart and onResume,
        // so every call made during those steps finds it already running.
        ApiServerRule.startServer();
        Activity launcher = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Activity shown = launcher;
        // Robolectric only records a started intent and does not launch it, so the next screen is
        // built here from its component class name; null keeps the launcher as the shown screen.
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        if (next != null) {
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        // Runs the tasks posted to the main looper, so views that are filled in later show their
        // content before they are read.
        ShadowLooper.idleMainLooper();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(shown.getWindow().getDecorView());

        View root = shown.getWindow().getDecorView();
        // Measuring and laying out at exactly 480 by 800 makes the view tree match the bitmap;
        // draw alone would paint at whatever size the last layout left.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    /**
     * Prints, depth first, the text of each non-empty TextView (buttons and edit fields included),
     * indented by two spaces. A view that is not VISIBLE is skipped together with all its
     * children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

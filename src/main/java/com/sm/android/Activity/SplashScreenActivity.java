/*
 * Shows a splash screen that plays the logo's frame animation and then closes itself once the
 * total length of all frames has passed.
 */
package com.sm.android.Activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.studymode.Memorizar.R;

public class SplashScreenActivity extends Activity {

    private Handler handler = new Handler();
    /**
     * Runs once the animation's total duration has passed, then closes the splash screen.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            /* Remove pending posts of this runnable */
            handler.removeCallbacks(runnable);
            /* Close the splash screen */
            finish();
        }
    };

    public AnimationDrawable animationDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        ImageView logoIv = (ImageView) findViewById(R.id.splash_screen_logo_iv);
        logoIv.setBackgroundResource(R.drawable.splash_screen_animation);
        animationDrawable = (AnimationDrawable) logoIv.getBackground();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animation is started here, not in onCreate, because an AnimationDrawable cannot
        // start before its window is attached and focused.
        animationDrawable.start();

        //calculate total duration
        long totalDuration = 0L;
        // The close delay is the sum of all frame durations; for example, 10 frames of 100 ms each
        // give 1000 ms.
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
            totalDuration += animationDrawable.getDuration(i);
        }
        //Use Handler to close the splash screen once the animation is over
        handler.postDelayed(runnable,totalDuration);
    }
}

/*
 * Application subclass that stores itself in a static field so utility code can reach a context
 * without one being passed in. In onCreate it builds a single background job queue, which
 * getJobManager hands out afterwards. It also keeps a static visibility flag that activities set
 * through activityPaused and activityResumed, and offers helpers for version info, an analytics
 * tracker, a device-maker check and connectivity.
 */
package com.sm.android.Utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.sm.android.Prefs.SysPrefs;
import com.studymode.Memorizar.R;

import java.util.Locale;

public class App extends Application {

    private static App instance;

    private JobManager jobManager;

    /**
     * Process-wide flag, false until the first activityResumed call; it records only the latest
     * pause or resume, not how many activities are visible.
     */
    private static boolean activityVisible;

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    private void configureJobManager() {
        // The pool runs 1 to 3 consumer threads, and loadFactor 3 adds a consumer for every three
        // pending jobs up to that maximum; consumers that stay idle for 120 seconds may stop.
        Configuration configuration = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";
                    @Override
                    public boolean isDebugEnabled() {
                        // Debug output is always on, so every job queue debug line reaches logcat
                        // under the JOBS tag.
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .build();
        jobManager = new JobManager(this, configuration);
    }

    public App() {
        // The platform constructs the Application before any activity or service, so getInstance
        // is already set when components call it.
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public int getAppVersionCode() {
        // -1 marks a failed package lookup; the stored value then replaces it, or 0 if none was
        // stored.
        int versionCode = -1;

        Context context = instance.getApplicationContext();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Fall back to the stored version code when the package info is unavailable
        if (versionCode == -1) {
            versionCode = SysPrefs.getInstance().getInt(SysPrefs.APP_VERSION_CODE, 0);
        }

        return versionCode;
    }

    public String getAppVersionName() {
        Context context = instance.getApplicationContext();

        // The result is this resource prefix, a space and the package version name; if the lookup
        // fails, only the prefix is returned.
        String versionName = context.getResources().getString(R.string.fragment_account_settings_version_str);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName += " " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    /**
     * Each call builds a new tracker, so GaTracker caches the first one it receives.
     */
    public synchronized Tracker getTracker() {
        GoogleAnalytics gAnalytics = GoogleAnalytics.getInstance(this);
        return gAnalytics.newTracker("UA-XXXXXXXX-X");
    }

    public boolean isKindleDevice() {
        // The English locale keeps lowercasing independent of the device language, so the
        // substring check behaves the same for every user locale.
        return Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("amazon");
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cmg = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cmg.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which yields false.
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getJobManager returns null.
        configureJobManager();
    }
}

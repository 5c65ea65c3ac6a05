package com.sm.android.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps for new ids, card edits and token expiry.
 */
public class TimeUtils {

    private static long lastSystemTime;

    /**
     * Milliseconds since the epoch as a string; each call gives a new value, so it can serve as an
     * id. It has no "_", which separates the parts of card key ids.
     */
    public static synchronized String getSystemTimeInString() {
        lastSystemTime = Math.max(lastSystemTime + 1, System.currentTimeMillis());
        return String.valueOf(lastSystemTime);
    }

    /**
     * The device time in Pacific time, in the "yyyy-MM-dd HH:mm:ss" form the server stamps with.
     */
    public static String getDeviceTimeStampAsStringInPST() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
        return format.format(new Date());
    }

    /**
     * The local value is a copy of an earlier server value, so any difference means the server
     * holds a newer copy.
     */
    public static boolean isNeededUpdate(String serverLastModified, String localLastModified) {
        return serverLastModified != null && !serverLastModified.equals(localLastModified);
    }

    public static long getAccessTokenExpiredTimeStamp(long expiresInSec) {
        return System.currentTimeMillis() + expiresInSec * 1000L;
    }

    /**
     * A refresh token lasts seven days from the login or refresh that stored it.
     */
    public static long getRefreshTokenExpiredTimeStamp() {
        return System.currentTimeMillis() + Utils.DAYS_7;
    }
}

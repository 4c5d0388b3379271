/*
 * Converts server seconds and reads the clock, and checks connectivity through the system's
 * connectivity service.
 */
package com.calmevel.haidongnbaspace.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtils {

    /**
     * Seconds, as the server's ts, to milliseconds.
     */
    public static long getTime(double ts) {
        // The cast truncates toward zero: 1.2345 seconds gives 1234 ms.
        return (long) (ts * 1000);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager returns null, which reports unavailable.
        return info != null && info.isConnected();
    }
}

/*
 * Converts between dp and pixels and reads screen size from the application's DisplayMetrics, so
 * callers need no Context once MainApplication exists.
 */
package com.calmevel.haidongnbaspace.utils;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.calmevel.haidongnbaspace.MainApplication;

public class DisplayMetricsTools {

    /**
     * Adding 0.5 before the int cast rounds: at density 2.75, 10dp gives 27.5 + 0.5 = 28px. The
     * cast truncates toward zero, so negative input rounds toward zero instead.
     */
    public static int dp2px(float dpVal) {
        DisplayMetrics metrics = MainApplication.getApp().getResources().getDisplayMetrics();
        return (int) (dpVal * metrics.density + 0.5f);
    }

    /**
     * Rounds the scale factor, so 2.75 becomes 3 and 1.5 becomes 2.
     */
    public static int getDensity() {
        DisplayMetrics metrics = MainApplication.getApp().getResources().getDisplayMetrics();
        return (int) (0.5f + metrics.density);
    }

    /**
     * Inverse of dp2px: 28px at density 2.75 is about 10.18, which rounds to 10.
     */
    public static int px2dp(float pxVal) {
        DisplayMetrics metrics = MainApplication.getApp().getResources().getDisplayMetrics();
        return (int) (pxVal / metrics.density + 0.5f);
    }

    /**
     * Judges only by the current width in pixels and ignores density, so rotating the screen can
     * change the answer.
     */
    public static boolean isLowDesity() {
        DisplayMetrics metrics = MainApplication.getApp().getResources().getDisplayMetrics();
        return metrics.widthPixels < 1080;
    }

    /**
     * In landscape the height field is returned and in portrait the width field; any other
     * orientation value, such as undefined, yields 0.
     */
    public static int getWidthPixels() {
        DisplayMetrics displayMetrics = MainApplication.getApp().getResources().getDisplayMetrics();
        Configuration cf = MainApplication.getApp().getResources().getConfiguration();
        int ori = cf.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return displayMetrics.heightPixels;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return displayMetrics.widthPixels;
        }
        return 0;
    }

    public static int getHeightPixels() {
        DisplayMetrics displayMetrics = MainApplication.getApp().getResources().getDisplayMetrics();
        Configuration cf = MainApplication.getApp().getResources().getConfiguration();
        int ori = cf.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return displayMetrics.widthPixels;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return displayMetrics.heightPixels;
        }
        return 0;
    }

    public static int getDimen(int resource) {
        return MainApplication.getApp().getResources().getDimensionPixelSize(resource);
    }


}

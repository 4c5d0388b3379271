/*
 * Stand-in for LeanCloud's AVAnalytics (an analytics service not rebuilt here): it reports
 * nothing.
 */
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    public static void enableCrashReport(Context context, boolean enable) {
    }
}

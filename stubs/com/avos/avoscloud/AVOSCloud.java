/*
 * Stand-in for LeanCloud's AVOSCloud (an analytics service not rebuilt here): it only logs.
 */
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVOSCloud {
    public static void initialize(Context context, String appId, String appKey) {
        Log.i("AVOSCloud", "analytics stand-in, app id \"" + appId + "\"");
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }
}

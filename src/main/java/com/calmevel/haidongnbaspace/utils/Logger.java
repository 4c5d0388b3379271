/*
 * Thin wrappers that pass a tag and message to Android's verbose and info logs.
 */
package com.calmevel.haidongnbaspace.utils;

import android.util.Log;

public class Logger {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}

/*
 * Shows short toasts from a string or a string resource, using the application context.
 */
package com.calmevel.haidongnbaspace.utils;

import android.widget.Toast;

import com.calmevel.haidongnbaspace.MainApplication;

public class ToastUtil {

    public static void show(int resId) {
        show(MainApplication.getApp().getString(resId));
    }

    public static void show(String text) {
        // The application context lets a toast be shown without any activity at hand.
        Toast.makeText(MainApplication.getApp(), text, Toast.LENGTH_SHORT).show();
    }
}

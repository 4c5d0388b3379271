/*
 * Opens the login home screen from any code path using the application context, which is why
 * FLAG_ACTIVITY_NEW_TASK is set: starting an activity from outside an Activity requires a new
 * task.
 */
package com.calmevel.haidongnbaspace.utils;

import android.content.Intent;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.model.my.LoginHomeActivity;

public class LoginUtils {

    public static void LoginActivity() {
        Intent intent = new Intent();
        intent.setClass(MainApplication.getApp(), LoginHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getApp().startActivity(intent);
    }
}

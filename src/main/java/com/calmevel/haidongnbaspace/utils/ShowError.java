package com.calmevel.haidongnbaspace.utils;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;

public class ShowError {

    /**
     * The message for a server error code, from the string resource "error_" + code; a null or
     * unknown code gives the internal error message.
     */
    public static String showError(String code) {
        MainApplication app = MainApplication.getApp();
        int id = code == null ? 0 : app.getResources().getIdentifier("error_" + code, "string", app.getPackageName());
        return app.getString(id == 0 ? R.string.error_internal : id);
    }
}

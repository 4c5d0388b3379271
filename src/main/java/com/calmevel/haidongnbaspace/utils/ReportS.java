/*
 * Maps a localized report-reason label to its fixed code, filling the map from string resources
 * when the class loads; getReportByName returns null for any label not in it.
 */
package com.calmevel.haidongnbaspace.utils;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReportS implements Serializable {
    public static Map<String, String> reportMap = new HashMap<String, String>();

    static {
        // Labels are read in the locale active at class load, so keys stay in that language for
        // the life of the process.
        MainApplication app = MainApplication.getApp();
        reportMap.put(app.getString(R.string.porno), "porno");
        reportMap.put(app.getString(R.string.ad), "ad");
        reportMap.put(app.getString(R.string.fraud), "fraud");
        reportMap.put(app.getString(R.string.other), "other");
    }

    public static String getReportByName(String name){
        return reportMap.get(name);
    }
}

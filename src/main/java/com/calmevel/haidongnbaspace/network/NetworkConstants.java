package com.calmevel.haidongnbaspace.network;

import android.content.pm.PackageManager;

import com.calmevel.haidongnbaspace.MainApplication;

/**
 * Server addresses, read once from the manifest's "server_host" meta-data: the REST API lives
 * under /v1/ and the Faye endpoint under /faye on the same host.
 */
public class NetworkConstants {

    private static NetworkConstants instance = null;
    private String host;

    private NetworkConstants() {
        try {
            host = MainApplication.getApp().getPackageManager().getApplicationInfo(
                    MainApplication.getApp().getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("server_host");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static NetworkConstants getInstance() {
        if (instance == null) {
            synchronized (NetworkConstants.class) {
                if (instance == null) {
                    instance = new NetworkConstants();
                }
            }
        }
        return instance;
    }

    public String getApiHost() {
        return host + "/v1/";
    }

    public String getFayeHost() {
        return host.replaceFirst("^http", "ws") + "/faye";
    }
}

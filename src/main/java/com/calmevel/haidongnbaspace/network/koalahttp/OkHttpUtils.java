package com.calmevel.haidongnbaspace.network.koalahttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The REST client and, sharing its pool, the long-lived websocket client without a read timeout.
 */
public class OkHttpUtils {

    private static final OkHttpUtils instance = new OkHttpUtils();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final OkHttpClient imClient = client.newBuilder().readTimeout(0, TimeUnit.SECONDS).build();

    public static OkHttpUtils getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient getIMClient() {
        return imClient;
    }
}

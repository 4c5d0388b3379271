package com.calmevel.haidongnbaspace.network.koalahttp;

import android.os.Handler;
import android.os.Looper;

import com.calmevel.haidongnbaspace.network.response.BaseResponse;

/**
 * Receives a request's response: on the main thread by default, on the worker thread that ran
 * the request in BACKGROUND mode.
 */
public abstract class KoalaTaskListener<T extends BaseResponse> {

    public enum MODE {MAIN, BACKGROUND}

    private final MODE mode;

    public KoalaTaskListener() {
        this(MODE.MAIN);
    }

    public KoalaTaskListener(MODE mode) {
        this.mode = mode;
    }

    protected abstract void onResponse(T result);

    public void dispatch(final T result) {
        if (mode == MODE.BACKGROUND) {
            onResponse(result);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onResponse(result);
                }
            });
        }
    }
}

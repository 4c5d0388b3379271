package com.calmevel.haidongnbaspace;

import com.facebook.soloader.SoLoader;

/**
 * MainApplication under Robolectric, where SoLoader (called by Fresco.initialize) has no native
 * library dir: its test mode lets the real onCreate run.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

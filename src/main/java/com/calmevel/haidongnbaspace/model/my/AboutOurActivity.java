/*
 * Shows the about screen, with a toolbar whose back icon finishes the activity and a text view
 * holding the app's version name. Both version lookups ask the package manager for this app's own
 * package info with no flags. On a failed lookup they print the stack trace and return a default
 * instead of throwing.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.calmevel.haidongnbaspace.views.MyToolbar;

public class AboutOurActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_our);
        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(getString(R.string.about));
        MyTextView app_version = (MyTextView) findViewById(R.id.tv_app_version);
        // The version name is put into the app_version string resource through String.format, so
        // that resource must hold a matching format specifier.
        app_version.setText(String.format(MainApplication.getApp().getString(R.string.app_version), getVersionName()));
    }

    /**
     * Returns 0 when the lookup fails, because versionCode starts at 0 and is only overwritten on
     * success.
     */
    public int getVersionCode() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        int versionCode = 0;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null when the lookup fails, for the same reason, so callers that format the result
     * must accept null.
     */
    public String getVersionName() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi = null;
        String versionName = null;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}

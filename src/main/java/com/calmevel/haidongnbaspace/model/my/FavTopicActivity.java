/*
 * Hosts the favorite-topics screen: a toolbar whose back icon finishes the activity, and a
 * FavTopicFragment placed in the fragment_content container. The fragment is only created on a
 * fresh start, not on recreation.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.views.MyToolbar;

public class FavTopicActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_starred);
        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(getString(R.string.starred));
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // Fragment.instantiate builds the fragment from its class name, using the application
            // context.
            FavTopicFragment fragment = (FavTopicFragment) Fragment.instantiate(MainApplication.getApp(), FavTopicFragment.class.getName());
            // Tagged with its class name so it can be found again by tag. commitAllowingStateLoss
            // does not throw if the state was already saved.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment, FavTopicFragment.class.getName()).show(fragment).commitAllowingStateLoss();
        }
    }
}

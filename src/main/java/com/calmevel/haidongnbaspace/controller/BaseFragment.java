/*
 * Base class for fragments that picks the host activity's enter animation after each
 * startActivity. Login, profile-edit and board-publish screens slide in from the bottom, and all
 * other targets slide in from the right.
 */
package com.calmevel.haidongnbaspace.controller;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.boards.PublishBoardContentActivity;
import com.calmevel.haidongnbaspace.model.my.LoginHomeActivity;
import com.calmevel.haidongnbaspace.model.my.MyProfileEditActivity;

public abstract class BaseFragment extends Fragment {

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The intent must carry an explicit component, and the fragment must be attached, because
        // getActivity() is used right away.
        if (LoginHomeActivity.class.getName().equals(intent.getComponent().getClassName()) ||
            MyProfileEditActivity.class.getName().equals(intent.getComponent().getClassName()) ||
            PublishBoardContentActivity.class.getName().equals(intent.getComponent().getClassName())) {
            getActivity().overridePendingTransition(R.anim.start_slide_in_bottom, 0);
        } else {
            getActivity().overridePendingTransition(R.anim.start_slide_in_right, 0);
        }
    }
}

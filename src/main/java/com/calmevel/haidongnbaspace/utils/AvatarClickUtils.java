/*
 * Opens MyProfileActivity for user_id, passed under INTENT_USER_ID; no FLAG_ACTIVITY_NEW_TASK is
 * set, so the context should be an Activity.
 */
package com.calmevel.haidongnbaspace.utils;

import android.content.Context;
import android.content.Intent;

import com.calmevel.haidongnbaspace.model.my.MyProfileActivity;

public class AvatarClickUtils {

    public static void clickToMyProfile(Context context, String user_id) {
        Intent intent = new Intent();
        intent.setClass(context, MyProfileActivity.class);
        intent.putExtra(Constants.INTENT_USER_ID, user_id);
        context.startActivity(intent);

    }

}

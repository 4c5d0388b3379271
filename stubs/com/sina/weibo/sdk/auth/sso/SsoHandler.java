/*
 * Stand-in for the Weibo SDK's SsoHandler (Weibo sign-in is not rebuilt here): every
 * authorisation is answered with the user's refusal.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("auth denied"));
    }

    /** Nothing is started for an answer to come back from. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

/*
 * Starts the Weibo SSO handshake as soon as the screen is created, then sends the returned token
 * and uid in a second request before telling the rest of the app. onCreate builds the SsoHandler
 * from the application's Weibo id, URL and scope settings and calls authorize. onActivityResult
 * must forward to that same handler for authListener to fire. Only a zero respCode from the
 * follow-up request leads to an event being posted.
 */
package com.calmevel.haidongnbaspace.model.my.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.model.my.BindWeiboEvent;
import com.calmevel.haidongnbaspace.model.my.ThirdPartyLoginEvent;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.WBAccessInfoRequest;
import com.calmevel.haidongnbaspace.network.response.WBAccessInfoResponse;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo sign-in, for login or, with "intent_bind_weibo", for binding. An authorised Weibo user is
 * read and posted as ThirdPartyLoginEvent(2, ...) or BindWeiboEvent; a refusal or cancel is told
 * to the user. The screen closes either way.
 */
public class WBEntryActivity extends BaseActivity {

    /**
     * Set in onCreate; onActivityResult must reach the same handler that started authorize.
     */
    private SsoHandler ssoHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication app = MainApplication.getApp();
        ssoHandler = new SsoHandler(this, new AuthInfo(this, app.getWBAppid(), app.getWBUrl(), app.getWBScope()));
        // authListener is a field initialised when the activity is constructed, so it already
        // exists when authorize runs here.
        ssoHandler.authorize(authListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo client answers an authorisation here.
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    private WeiboAuthListener authListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            // A missing key gives null, and BaseRequest leaves a null token or uid out of the
            // params.
            final String token = values.getString("access_token");
            final String refreshToken = values.getString("refresh_token");
            final String uid = values.getString("uid");
            WBAccessInfoRequest request = new WBAccessInfoRequest();
            request.addParams("access_token", token);
            request.addParams("uid", uid);
            // No mode is given, so onResponse runs on the main thread, where the toast and finish
            // belong; the task id only tags the log.
            new RequestLogic.Builder().setTaskId("WBAccessInfo").setRequest(request).setListener(new KoalaTaskListener<WBAccessInfoResponse>() {
                @Override
                protected void onResponse(WBAccessInfoResponse result) {
                    // Any non-zero code fails here: -1 for no answer, -2 for an unparsable body,
                    // or an HTTP status such as 401.
                    if (result.respCode != 0) {
                        ToastUtil.show(R.string.auth_failed);
                    } else if (getIntent().getBooleanExtra("intent_bind_weibo", false)) {
                        // The flag is read from the launching Intent only when the response
                        // arrives; binding posts the Weibo credentials without the name or avatar.
                        EventBus.getDefault().post(new BindWeiboEvent(token, refreshToken, uid));
                    } else {
                        EventBus.getDefault().post(new ThirdPartyLoginEvent(2, token, refreshToken, uid, result.screen_name, result.avatar_large));
                    }
                    // Reached on every response branch, so the screen closes whether or not an
                    // event was posted.
                    finish();
                }
            }).build().execute();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // SDK errors and, below, a cancel show the same message as a rejected check and close
            // the screen.
            ToastUtil.show(R.string.auth_failed);
            finish();
        }

        @Override
        public void onCancel() {
            ToastUtil.show(R.string.auth_failed);
            finish();
        }
    };
}

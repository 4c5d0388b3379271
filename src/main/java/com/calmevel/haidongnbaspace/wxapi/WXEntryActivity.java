/*
 * Handles WeChat's login callback by chaining two requests to WeChat's server. First, the
 * authorisation code is traded for a token. Then, only inside that request's listener, the
 * user-info request is built from the token's access_token and openid. The state captured from the
 * answer and the token fields are carried into the inner listener, where together they decide
 * which event is posted.
 */
package com.calmevel.haidongnbaspace.wxapi;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.model.my.BindWxEvent;
import com.calmevel.haidongnbaspace.model.my.ThirdPartyLoginEvent;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.WXAccessTokenRequest;
import com.calmevel.haidongnbaspace.network.request.WXUserInfoRequest;
import com.calmevel.haidongnbaspace.network.response.WXAccessTokenResponse;
import com.calmevel.haidongnbaspace.network.response.WXUserInfoResponse;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback screen: WeChat delivers its answer to a SendAuth request here. A granted
 * answer's code is exchanged for a token, the WeChat user is read, and ThirdPartyLoginEvent(1, ...)
 * or BindWxEvent is posted as the answer's state is "LoginHomeActivity" or "UnBindActivity"; a
 * refusal or cancel is told to the user. The screen closes either way.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parses the intent WeChat launched this screen with and calls onReq or onResp on this
        // handler.
        MainApplication.getApp().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            ToastUtil.show(R.string.auth_failed);
            finish();
            return;
        }
        // Kept final so the nested listener can use it to choose the event after both round trips.
        final String state = ((SendAuth.Resp) resp).state;
        WXAccessTokenRequest request = new WXAccessTokenRequest();
        // The app id and secret are read from manifest meta-data; a missing entry yields null.
        request.addParams("appid", metaData("wechat_app_id"));
        request.addParams("secret", metaData("wechat_app_secret"));
        request.addParams("code", ((SendAuth.Resp) resp).code);
        request.addParams("grant_type", "authorization_code");
        new RequestLogic.Builder().setTaskId("WXAccessToken").setRequest(request).setListener(new KoalaTaskListener<WXAccessTokenResponse>() {
            @Override
            protected void onResponse(final WXAccessTokenResponse token) {
                // Either a nonzero respCode or a non-null errcode from WeChat stops the chain
                // before the user request is sent.
                if (token.respCode != 0 || token.errcode != null) {
                    ToastUtil.show(R.string.auth_failed);
                    finish();
                    return;
                }
                WXUserInfoRequest request = new WXUserInfoRequest();
                // Built only from this token's fields, so this request cannot be sent before the
                // first one answers.
                request.addParams("access_token", token.access_token);
                request.addParams("openid", token.openid);
                new RequestLogic.Builder().setTaskId("WXUserInfo").setRequest(request).setListener(new KoalaTaskListener<WXUserInfoResponse>() {
                    @Override
                    protected void onResponse(WXUserInfoResponse user) {
                        if (user.respCode != 0 || user.errcode != null) {
                            ToastUtil.show(R.string.auth_failed);
                        } else if ("LoginHomeActivity".equals(state)) {
                            // The 1 marks WeChat, matching the login method numbering used for
                            // sessions.
                            EventBus.getDefault().post(new ThirdPartyLoginEvent(1, token.access_token, token.refresh_token, user.unionid, user.nickname, user.headimgurl));
                        } else if ("UnBindActivity".equals(state)) {
                            EventBus.getDefault().post(new BindWxEvent(token.access_token, token.refresh_token, user.unionid));
                        }
                        // Finishes on every answer of the user request, including a state that
                        // matches neither name and posts nothing.
                        finish();
                    }
                }).build().execute();
            }
        }).build().execute();
    }

    /** A value of the manifest's meta-data: the WeChat app id and secret. */
    private String metaData(String name) {
        try {
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A null returned here is sent on as the parameter's value.
            return null;
        }
    }
}

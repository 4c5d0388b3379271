/*
 * Runs a phone-number-and-password sign-in screen, with buttons that hand sign-in off to WeChat or
 * Weibo instead. onCreate binds the views, tints the buttons and wires every listener. The commit
 * button calls login, which checks the inputs, sends a request, and on a zero response code saves
 * the session and opens HomeActivity. The shared clickListener tells the two third-party buttons
 * apart by view id and closes this screen after either one.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.controller.HomeActivity;
import com.calmevel.haidongnbaspace.model.my.weibo.WBEntryActivity;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.MobileLoginRequest;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.views.MyButton;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class LoginMobileActivity extends BaseActivity {

    private EditText mobile;
    private EditText pwd;
    private MyTextView loginError;
    private MyButton commit;
    private MyButton btnWechat;
    private MyButton btnWeibo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mobile);
        loginError = (MyTextView)findViewById(R.id.tv_login_error);
        // The error label starts hidden and is shown only after the server rejects a login.
        loginError.setVisibility(View.INVISIBLE);
        mobile = (EditText) findViewById(R.id.login_mobile_phone);
        pwd = (EditText) findViewById(R.id.login_mobile_pwd);
        commit = (MyButton)findViewById(R.id.login_mobile_commit);
        commit.getBackground().setColorFilter(getResources().getColor(R.color.focus), PorterDuff.Mode.SRC);

        btnWechat = (MyButton) findViewById(R.id.login_mobile_wechat);
        btnWeibo = (MyButton) findViewById(R.id.login_mobile_weibo);
        btnWechat.getBackground().setColorFilter(getResources().getColor(R.color.bg), PorterDuff.Mode.SRC);
        btnWeibo.getBackground().setColorFilter(getResources().getColor(R.color.bg), PorterDuff.Mode.SRC);

        btnWechat.setOnClickListener(clickListener);
        btnWeibo.setOnClickListener(clickListener);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.login_mobile_find_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginMobileActivity.this, FindPwdActivity.class);
                startActivity(intent);
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login(){
        // Hides any earlier failure so it does not stay on screen while the new attempt runs.
        loginError.setVisibility(View.INVISIBLE);
        String phoneNum = mobile.getText().toString();
        String password = pwd.getText().toString();
        // If either field is empty, only a toast is shown and no request is sent.
        if (StringUtils.isEmpty(phoneNum)||StringUtils.isEmpty(password)){
            ToastUtil.show(R.string.input_null);
        }else{
            MobileLoginRequest request = new MobileLoginRequest();
            request.addParams("phone_number",phoneNum);
            request.addParams("password",password);
            new RequestLogic.Builder().setTaskId("mobile_login").setRequest(request)
                    .setListener(new KoalaTaskListener<SessionResponse>(){
                        @Override
                        protected void onResponse(SessionResponse result) {
                            // A response code of 0 means success: the session is stored before
                            // HomeActivity starts and this screen finishes, so the back button
                            // does not return here.
                            if (result.respCode == 0) {
                                PreferencesStore.getInstance().saveSession(result);
                                ToastUtil.show("登录成功!");
                                Intent intent = new Intent();
                                intent.setClass(LoginMobileActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // On any non-zero code the error code is turned into a message by
                                // ShowError, the label is shown, and the screen stays open for
                                // another try.
                                ToastUtil.show(ShowError.showError(result.respError.code));
                                loginError.setVisibility(View.VISIBLE);
                            }
                        }
                    }).build().execute();
        }
    }

    /**
     * Field initializers run while the object is constructed, before onCreate, so this listener is
     * already non-null when onCreate assigns it to the buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.login_mobile_wechat:
                    // Builds a WeChat SDK auth request asking for user-info scope; the state
                    // string travels with the request.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "LoginHomeActivity";
                    // sendReq returns false when the request could not be dispatched; the user
                    // only gets a toast in that case.
                    if (!MainApplication.getApp().getWxApi().sendReq(req)) {
                        ToastUtil.show("wechat login error");
                    }
                    // The screen finishes whether or not the WeChat request was dispatched.
                    finish();
                    break;
                case R.id.login_mobile_weibo:
                    // The application context starts the Weibo entry screen, and this screen then
                    // finishes.
                    intent.setClass(getApplication(), WBEntryActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
}

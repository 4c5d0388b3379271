/*
 * Entry screen for signing in, with buttons for phone login, phone registration, and third-party
 * login through WeChat or Weibo. onCreate hides each third-party button whose app id is blank in
 * the manifest meta-data, and shows a fallback login button only when both are hidden. A
 * third-party result arrives as a ThirdPartyLoginEvent on the event bus, registered in onCreate
 * and released in onDestroy. Its handler opens a session; if the server answers unbound_account,
 * it registers a new account from the nickname, tokens and downloaded avatar. A stored session
 * closes the screen, and a failed registration hands the prepared request to
 * ModifyNicknameActivity.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.model.my.weibo.WBEntryActivity;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.BaseRequest;
import com.calmevel.haidongnbaspace.network.request.RegistrationsRequest;
import com.calmevel.haidongnbaspace.network.request.SessionsRequest;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.ImageUtil;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyButton;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LoginHomeActivity extends BaseActivity {


    /**
     * One listener serves every button and dispatches on the view id; login_home_login and
     * login_home_login_x both open LoginMobileActivity.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {

                case R.id.login_home_login:
                case R.id.login_home_login_x:
                    intent.setClass(LoginHomeActivity.this, LoginMobileActivity.class);
                    LoginHomeActivity.this.startActivity(intent);
                    break;
                case R.id.login_home_weibo:
                    intent.setClass(getApplication(), WBEntryActivity.class);
                    LoginHomeActivity.this.startActivity(intent);
                    break;
                case R.id.login_home_login_mobile_text:
                    intent.setClass(LoginHomeActivity.this, RegisterMobileActivity.class);
                    LoginHomeActivity.this.startActivity(intent);
                    break;

                case R.id.login_home_wechat:
                    // The request asks for scope snsapi_userinfo and sets state to this screen's
                    // name. When sendReq returns false, only a toast is shown and no activity is
                    // started.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "LoginHomeActivity";
                    if (!MainApplication.getApp().getWxApi().sendReq(req)) {
                        ToastUtil.show("wechat login error");
                    }
                    return;
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_home);
        findViewById(R.id.login_home_login).setOnClickListener(onClickListener);
        MyButton login_home_wechat = (MyButton) findViewById(R.id.login_home_wechat);
        MyButton login_home_weibo = (MyButton) findViewById(R.id.login_home_weibo);
        MyButton login_home_login_x = (MyButton) findViewById(R.id.login_home_login_x);
        View login_s = findViewById(R.id.login_s);
        login_home_login_x.getBackground().setColorFilter(getResources().getColor(R.color.bg), PorterDuff.Mode.SRC);
        login_home_wechat.getBackground().setColorFilter(getResources().getColor(R.color.bg), PorterDuff.Mode.SRC);
        login_home_weibo.getBackground().setColorFilter(getResources().getColor(R.color.bg), PorterDuff.Mode.SRC);

        login_home_wechat.setOnClickListener(onClickListener);
        login_home_weibo.setOnClickListener(onClickListener);
        login_home_login_x.setOnClickListener(onClickListener);

        try {
            // Both ids come from the application's manifest meta-data. A blank id, after trimming,
            // hides that provider's button and also the shared login_s view.
            String wxAppId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("wechat_app_id");
            String weiboAppId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("weibo_app_id");
            if (StringUtils.isEmpty(wxAppId.trim())) {
                login_home_wechat.setVisibility(View.GONE);
                login_s.setVisibility(View.GONE);
            }
            if (StringUtils.isEmpty(weiboAppId.trim())) {
                login_home_weibo.setVisibility(View.GONE);
                login_s.setVisibility(View.GONE);
            }

            // The fallback login_home_login_x is shown only when both providers are hidden. For
            // example, a WeChat id with no Weibo id keeps login_x gone.
            if (login_home_wechat.getVisibility() == View.GONE && login_home_weibo.getVisibility() == View.GONE) {
                login_home_login_x.setVisibility(View.VISIBLE);
            } else {
                login_home_login_x.setVisibility(View.GONE);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ImageView close_icon = (ImageView) findViewById(R.id.close_icon);
        close_icon.setColorFilter(getResources().getColor(R.color.light));
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHomeActivity.this.finish();
            }
        });
        // Registered for the activity's whole life and unregistered in onDestroy, so a login
        // result arriving while another screen covers this one is still handled.
        EventBus.getDefault().register(thirdPartyLoginSubscription);

        MyTextView tv = (MyTextView) findViewById(R.id.login_home_login_mobile_text);
        tv.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(thirdPartyLoginSubscription);
    }


    private Subscription<ThirdPartyLoginEvent> thirdPartyLoginSubscription = new Subscription<ThirdPartyLoginEvent>() {
        @Override
        public void handleMessage(final ThirdPartyLoginEvent result) {
            //登录请求
            final SessionsRequest sessionRequest = new SessionsRequest(result.method);
            // Method 1 sends WeChat tokens and method 2 sends Weibo tokens, both as the same three
            // params under the provider's prefix, with unionid as uid. Any other method sends no
            // tokens.
            if (result.method == 1) {
                sessionRequest.addParams("wechat[access_token]", result.access_token);
                sessionRequest.addParams("wechat[refresh_token]", result.refresh_token);
                sessionRequest.addParams("wechat[uid]", result.unionid);
            } else if (result.method == 2) {
                sessionRequest.addParams("weibo[access_token]", result.access_token);
                sessionRequest.addParams("weibo[refresh_token]", result.refresh_token);
                sessionRequest.addParams("weibo[uid]", result.unionid);
            }
            // The listener is built in BACKGROUND mode, and its handler performs the blocking
            // avatar download and file writes below.
            new RequestLogic.Builder().setTaskId("SessionRequest").setRequest(sessionRequest).setListener(new KoalaTaskListener<SessionResponse>(KoalaTaskListener.MODE.BACKGROUND) {
                @Override
                protected void onResponse(final SessionResponse response) {
                    // On success the session is saved and the screen closes. Any error code other
                    // than unbound_account leaves the screen open with no further action.
                    if (response.respCode == 0) {
                        PreferencesStore.getInstance().saveSession(response);
                        finish();
                    } else if ("unbound_account".equals(response.respError.code)) {
                        //第三方用户注册时无绑定账号
                        final RegistrationsRequest request = new RegistrationsRequest(result.method);
                        // The provider's nickname becomes the requested username, and the same
                        // tokens as the session request are repeated under the same keys.
                        request.addParams("username", result.nickname);
                        if (result.method == 1) {
                            request.addParams("wechat[access_token]", result.access_token);
                            request.addParams("wechat[refresh_token]", result.refresh_token);
                            request.addParams("wechat[uid]", result.unionid);
                        } else if (result.method == 2) {
                            request.addParams("weibo[access_token]", result.access_token);
                            request.addParams("weibo[refresh_token]", result.refresh_token);
                            request.addParams("weibo[uid]", result.unionid);
                        }
                        try {
                            // The avatar is fetched first: if anything here throws, the catch
                            // below leaves it out and registration goes ahead without one.
                            URL url = new URL(result.headerUrl);
                            URLConnection conn = url.openConnection();
                            InputStream inputStream = conn.getInputStream();
                            File dir = new File(Constants.MESSAGE_SAVE_DIR);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // A random UUID name gives each download its own file, so two
                            // registrations cannot overwrite each other's image.
                            File imgFile = new File(dir, UUID.randomUUID() + "");
                            // Try-with-resources closes both the connection's stream and the file,
                            // even when a read or write throws.
                            try (inputStream; FileOutputStream outputStream = new FileOutputStream(imgFile)) {
                                // Copies in 1024-byte chunks until read returns -1 at the end of
                                // the stream; len limits each write to the bytes actually read.
                                byte[] buff = new byte[1024];
                                int len;
                                while ((len = inputStream.read(buff)) != -1) {
                                    outputStream.write(buff, 0, len);
                                }
                                outputStream.flush();
                            }
                            //设置头像
                            byte[] avatarByte = ImageUtil.compressImage(BitmapFactory.decodeFile(imgFile.getPath()), 100);
                            // The temporary file is needed only for decoding, so it is deleted as
                            // soon as the bytes are compressed.
                            imgFile.delete();
                            // A null result from compressImage leaves the avatar out, and the
                            // registration is sent without one.
                            if (avatarByte != null) {
                                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), avatarByte);
                                request.addExtra(new BaseRequest.Request("avatar", "avatar.jpg", requestBody));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        new RequestLogic.Builder().setTaskId("RegisterRequest").setRequest(request).setListener(new KoalaTaskListener<SessionResponse>() {
                            @Override
                            protected void onResponse(SessionResponse result) {
                                // On success the new session is saved. Otherwise the prepared
                                // request, tokens and avatar included, goes to
                                // ModifyNicknameActivity under intent_register_type; this screen
                                // finishes in both cases.
                                if (result.respCode == 0) {
                                    PreferencesStore.getInstance().saveSession(result);
                                    LoginHomeActivity.this.finish();
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(getApplication(), ModifyNicknameActivity.class);
                                    intent.putExtra("intent_register_type", request);
                                    startActivity(intent);
                                    LoginHomeActivity.this.finish();
                                }
                            }
                        }).build().execute();
                    }
                }
            }).build().execute();
        }
    };

}

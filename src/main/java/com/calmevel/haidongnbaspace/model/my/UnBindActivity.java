/*
 * Shows one linked sign-in method of the current user (phone number, WeChat or Weibo) and lets the
 * user bind, unbind or, for the phone, change it. The launching intent supplies the method label
 * and whether it is already bound, and `initView` and the two click listeners branch on that
 * label. Phone binding and phone changes go through a dialog and two server steps: request an SMS
 * code, then verify it, and only then send the bind or change request. WeChat and Weibo binding
 * start an outside sign-in flow and continue only when a matching event reaches one of the two
 * subscriptions, which are registered in `onCreate` and unregistered in `onDestroy`. Every
 * successful bind, unbind or change request ends in `getUserInfo`, which refreshes the cached
 * profile and closes the screen.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.model.my.weibo.WBEntryActivity;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.BindMobileRequest;
import com.calmevel.haidongnbaspace.network.request.BindWeChatRequest;
import com.calmevel.haidongnbaspace.network.request.BindWeiBoRequest;
import com.calmevel.haidongnbaspace.network.request.ChangePhoneNumberRequest;
import com.calmevel.haidongnbaspace.network.request.GetUserInfoRequest;
import com.calmevel.haidongnbaspace.network.request.UnBindMobileRequest;
import com.calmevel.haidongnbaspace.network.request.UnBindWeChatRequest;
import com.calmevel.haidongnbaspace.network.request.UnBindWeiBoRequest;
import com.calmevel.haidongnbaspace.network.request.VerificationCodeRequest;
import com.calmevel.haidongnbaspace.network.response.GeneralResponse;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.utils.CountDownTimerUtils;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyButton;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.calmevel.haidongnbaspace.views.MyToolbar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * 绑定,解绑
 */
public class UnBindActivity extends BaseActivity {
    private SimpleDraweeView avatar;
    private MyTextView name;
    /**
     * One of the labels "手机号码" (phone number), "微信" (WeChat) or "微博" (Weibo); any other value
     * matches no case in `initView` or in the click listeners, so those buttons then do nothing.
     */
    private String type;
    /**
     * The three dialog fields are reassigned each time a phone dialog is built, so the listeners
     * read whichever dialog was built last.
     */
    private EditText bind_phone;
    private EditText bind_phone_pwd;
    private EditText bind_phone_code;
    /**
     * Chooses the button's action: true offers unbinding, false offers binding.
     */
    private boolean isBind;
    private MyButton btn_unbind;
    private MyButton btn_change;
    private ImageView ivUserType;
    private MyTextView tvUserType;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbund);
        avatar = (SimpleDraweeView) findViewById(R.id.unbund_my_avatar);
        ivUserType = (ImageView) findViewById(R.id.iv_unbind_type);
        tvUserType = (MyTextView) findViewById(R.id.tv_unbind_type);
        name = (MyTextView) findViewById(R.id.tv_unbind_name);
        btn_unbind = (MyButton) findViewById(R.id.btn_unbind);
        btn_change = (MyButton) findViewById(R.id.btn_change);
        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(getString(R.string.my_edit_profile));
        // Both extras are read before `initView`, which needs them; a missing bind flag defaults
        // to false, so the screen then offers binding.
        type = getIntent().getStringExtra("intent_unbind_type");
        isBind = getIntent().getBooleanExtra("intent_isBind", false);
        // The title shown is the method label, which replaces the title set just above.
        toolbar.setTitle(type);
        initView();
        btn_unbind.setOnClickListener(bindClick);
        btn_change.setOnClickListener(changeClick);

        // Binding WeChat or Weibo depends on these subscriptions, because that path has no
        // callback other than these events.
        EventBus.getDefault().register(bindWxEventSubscription);
        EventBus.getDefault().register(bindWeiboEventSubscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations in `onCreate`.
        EventBus.getDefault().unregister(bindWxEventSubscription);
        EventBus.getDefault().unregister(bindWeiboEventSubscription);
    }

    /**
     * Fills the header from the cached profile and sets the button states. For example, type "微信"
     * with isBind true gives the text "解除绑定" (unbind) and hides the change button. Only a bound
     * phone number keeps the change button visible.
     */
    private void initView(){
        SessionResponse userInfo = PreferencesStore.getInstance().getUserInfo();
        if (isBind) {
            // Whatever the type, a bound account shows the cached phone number here.
            name.setText(userInfo.phone_number);
            btn_unbind.setText("解除绑定");
        } else {
            name.setText("无");
            btn_unbind.setText("立即绑定");
            // An unbound account has nothing to change, so only the bind button remains.
            btn_change.setVisibility(View.GONE);
        }
        switch (type){
            case "手机号码" :
                ivUserType.setBackgroundResource(R.mipmap.ic_phone);
                tvUserType.setText("已绑定的手机");
                btn_unbind.getBackground().setColorFilter(getResources().getColor(R.color.focus), PorterDuff.Mode.SRC);
                avatar.setImageURI(userInfo.avatar.url);
                break;
            case "微信" :
                ivUserType.setBackgroundResource(R.mipmap.ic_wechat);
                tvUserType.setText("已绑定的微信");
                btn_unbind.getBackground().setColorFilter(getResources().getColor(R.color.focus), PorterDuff.Mode.SRC);
                avatar.setImageURI(userInfo.avatar.url);
                btn_change.setVisibility(View.GONE);
                break;
            case "微博" :
                ivUserType.setBackgroundResource(R.mipmap.ic_weibo);
                tvUserType.setText("已绑定的微博");
                btn_unbind.getBackground().setColorFilter(getResources().getColor(R.color.focus), PorterDuff.Mode.SRC);
                avatar.setImageURI(userInfo.avatar.url);
                btn_change.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the main button to the handler for the current type. Each handler receives the isBind
     * flag fixed in onCreate, because the screen closes after any successful change and does not
     * refresh the flag.
     */
    View.OnClickListener bindClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (type){
                case "手机号码":
                    setMobile(isBind);
                    break;
                case "微信":
                    setWeChat(isBind);
                    break;
                case "微博":
                    setWeiBo(isBind);
                    break;
            }
        }
    };
    /**
     * Changing is handled only for the phone number; for other types this listener does nothing.
     */
    View.OnClickListener changeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (type) {
                case "手机号码":
                    changeMobileDialog();
                    break;
            }
        }
    };

    /**
     * When bound, asks for confirmation before unbinding. When not bound, opens the dialog that
     * starts the SMS-code bind flow.
     */
    private void setMobile(boolean isBind) {
        if (isBind) {
            // The key "mobile" must match the string compared in `unBindDialog`.
            unBindDialog("mobile");
        } else {
            bindMobileDialog();
        }
    }



    /**
     * Unbinding goes through the same confirmation dialog. Binding sends a WeChat SDK
     * authorization request with the user-info scope and a state naming this screen. The bind
     * request itself is sent only later, from bindWxEventSubscription.
     */
    private void setWeChat(boolean isBind) {
        if (isBind) {
            unBindDialog("wechat");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "UnBindActivity";
            // `sendReq` returns false when the request could not be handed to WeChat, so the user
            // gets a toast and nothing else happens.
            if (!MainApplication.getApp().getWxApi().sendReq(req)) {
                ToastUtil.show("wechat login error");
            }
        }
    }


    /**
     * Binding opens `WBEntryActivity` with the bind flag set. The Weibo bind request is sent only
     * when a `BindWeiboEvent` reaches `bindWeiboEventSubscription`.
     */
    private void setWeiBo(boolean isBind) {
        if (isBind) {
            unBindDialog("weibo");
        } else {
            Intent intent = new Intent();
            intent.putExtra("intent_bind_weibo", true);
            intent.setClass(getApplication(), WBEntryActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Builds the change-number dialog from the same layout as the bind dialog, with the password
     * row hidden. Both of its actions pass type 1, which selects the reason "change_phone_number".
     */
    private void changeMobileDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_bind_mobile, (ViewGroup) findViewById(R.id.layout_bind_mobile));
        bind_phone = (EditText) dialogView.findViewById(R.id.bind_phone);
        bind_phone_pwd = (EditText) dialogView.findViewById(R.id.bind_phone_pwd);
        bind_phone_code = (EditText) dialogView.findViewById(R.id.bind_phone_code);
        FrameLayout layout_password = (FrameLayout) dialogView.findViewById(R.id.layout_password);
        MyTextView bind_phone_code_btn = (MyTextView) dialogView.findViewById(R.id.bind_phone_code_btn);
        layout_password.setVisibility(View.GONE);
        bind_phone_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read when the button is clicked, not when the dialog is built, so
                // it reflects what the user typed.
                getPhoneCode(bind_phone.getText().toString(), bind_phone_code_btn,1);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_update_phone);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The hidden password field is still read, but `verifyCode` uses it only when type
                // is 0, so a change never sends a password.
                verifyCode(bind_phone.getText().toString(), bind_phone_code.getText().toString(), bind_phone_pwd.getText().toString(),1);
            }
        });
        // An empty handler is enough here, because an AlertDialog button closes the dialog after
        // its listener runs.
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setIcon(R.mipmap.ic_launcher);
        builder.show();
    }


    /**
     * Builds the bind dialog with phone, password and code fields visible; type 0 selects the
     * reason "bind_mobile" for both the code request and the verification.
     */
    private void bindMobileDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_bind_mobile, (ViewGroup) findViewById(R.id.layout_bind_mobile));
        bind_phone = (EditText) dialogView.findViewById(R.id.bind_phone);
        bind_phone_pwd = (EditText) dialogView.findViewById(R.id.bind_phone_pwd);
        bind_phone_code = (EditText) dialogView.findViewById(R.id.bind_phone_code);
        MyTextView bind_phone_code_btn = (MyTextView) dialogView.findViewById(R.id.bind_phone_code_btn);
        bind_phone_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhoneCode(bind_phone.getText().toString(), bind_phone_code_btn,0);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_bind_phone);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming runs verifyCode with the typed number and code and passes the
                // password on; if verification succeeds it goes to bindMobile.
                verifyCode(bind_phone.getText().toString(), bind_phone_code.getText().toString(), bind_phone_pwd.getText().toString(),0);
            }
        });
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setIcon(R.mipmap.ic_launcher);
        builder.show();
    }

    /**
     * Asks the server to text a code to phoneNum. An empty number produces a toast and no request.
     * The reason sent must match the one verifyCode sends later for the same flow.
     */
    private void getPhoneCode(String phoneNum, final MyTextView tv,int type) {
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtil.show(R.string.phone_is_empty);
        } else {
            VerificationCodeRequest request = new VerificationCodeRequest(0);
            request.addParams("phone_number", phoneNum);
            request.addParams("method", "sms");
            // Type 0 is the bind flow; any other value, 1 in this class, is the change flow.
            if (type==0){
                request.addParams("reason", "bind_mobile");
            }else {
                request.addParams("reason", "change_phone_number");
            }
            new RequestLogic.Builder()
                    .setTaskId("Verification_get_code")
                    .setRequest(request)
                    .setListener(new KoalaTaskListener<GeneralResponse>() {
                        @Override
                        protected void onResponse(GeneralResponse result) {
                            if (result.respCode == 0) {
                                // The countdown runs on the button that was tapped, with 60000 ms
                                // in total and a 1000 ms step, so it counts down for 60 seconds in
                                // one-second steps.
                                new CountDownTimerUtils(tv, 60000, 1000).start();
                            } else {
                                // Each failure here and in the handlers below shows the message
                                // that `ShowError` maps from the server's error code.
                                ToastUtil.show(ShowError.showError(result.respError.code));

                            }
                        }
                    })
                    .build().execute();
        }
    }

    /**
     * Checks the SMS code with the server before any account change is sent. No input is checked
     * locally, so empty strings go to the server and any rejection arrives as a failure toast.
     */
    private void verifyCode(final String phoneNum, String code, final String pwd,final int type) {
        VerificationCodeRequest request = new VerificationCodeRequest(1);
        request.addParams("phone_number", phoneNum);
        request.addParams("code", code);
        if (type==0){
            request.addParams("reason", "bind_mobile");
        }else {
            request.addParams("reason", "change_phone_number");
        }

        new RequestLogic.Builder()
                .setTaskId("Verification_verify_code")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        // Only a verified code lets the flow go on: type 0 binds the number
                        // together with the password, any other type changes the number.
                        if (result.respCode == 0) {
                            if (type==0){
                                bindMobile(phoneNum, pwd);
                            }else {
                                changeMobile(phoneNum);
                            }
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));

                        }
                    }
                }).build().execute();
    }

    /**
     * Binds the verified number and the password. After success the cached profile is refreshed
     * and the screen closes.
     */
    private void bindMobile(String phoneNumber, String pwd) {
        BindMobileRequest request = new BindMobileRequest();
        request.addParams("phone_number", phoneNumber);
        request.addParams("password", pwd);

        new RequestLogic.Builder()
                .setTaskId("bindMobile" + phoneNumber)
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            getUserInfo();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                })
                .build().execute();

    }

    /**
     * Asks for confirmation and then calls the unbind request that matches the key. The keys
     * "mobile", "wechat" and "weibo" come from setMobile, setWeChat and setWeiBo; any other key
     * does nothing.
     */
    private void unBindDialog(final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.action_unbind);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type.equals("mobile")){
                    unBindMobile();
                }else if (type.equals("wechat")){
                    unBindWeChat();
                }else if (type.equals("weibo")){
                    unBindWeiBo();
                }
            }
        });
        builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setIcon(R.mipmap.ic_launcher);
        builder.show();
    }

    /**
     * The request carries no parameters, so it acts on the phone number bound to the current
     * session.
     */
    private void unBindMobile() {
        UnBindMobileRequest request = new UnBindMobileRequest();
        new RequestLogic.Builder()
                .setTaskId("unbindMobile")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            getUserInfo();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                })
                .build().execute();
    }

    /**
     * Reached only after `verifyCode` accepts the code with reason "change_phone_number"; it sends
     * just the new number.
     */
    private void changeMobile(String phoneNumber) {
        ChangePhoneNumberRequest request = new ChangePhoneNumberRequest();
        request.addParams("phone_number",phoneNumber);
        new RequestLogic.Builder()
                .setTaskId("change_number")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            getUserInfo();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                })
                .build().execute();
    }

    /**
     * Both subscriptions write these three fields, so they hold the tokens from whichever event
     * came last; each handler reads them immediately to send its own request.
     */
    String accToken;
    String refToken;
    String uniId;

    /**
     * Sends the WeChat tokens to the server; the union id from the event goes out under the key
     * "uid".
     */
    private void bindWeChat(String wxAccToken, String wxRefToken, String wxUniId) {
        BindWeChatRequest request = new BindWeChatRequest();
        request.addParams("access_token", wxAccToken);
        request.addParams("refresh_token", wxRefToken);
        request.addParams("uid", wxUniId);
        new RequestLogic.Builder()
                .setTaskId("bindWeChat")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            getUserInfo();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                }).build().execute();

    }

    /**
     * Same as the WeChat bind, but for Weibo tokens and the `BindWeiBoRequest` endpoint.
     */
    private void bindWeiBo(String wbAccToken, String wbRefToken, String wbUniId) {
        BindWeiBoRequest request = new BindWeiBoRequest();
        request.addParams("access_token", wbAccToken);
        request.addParams("refresh_token", wbRefToken);
        request.addParams("uid", wbUniId);
        new RequestLogic.Builder()
                .setTaskId("bindWeibo")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            getUserInfo();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                }).build().execute();
    }

    /**
     * Like the phone unbind, these two requests send no parameters, and on success they refresh
     * the profile and close the screen.
     */
    private void unBindWeChat() {
        UnBindWeChatRequest request = new UnBindWeChatRequest();
        new RequestLogic.Builder()
                .setTaskId("unBindWeChat")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            getUserInfo();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                }).build().execute();
    }


    private void unBindWeiBo() {
        UnBindWeiBoRequest request = new UnBindWeiBoRequest();
        new RequestLogic.Builder()
                .setTaskId("unBindWeiBo")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            getUserInfo();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                }).build().execute();
    }

    /**
     * Final step of every successful change: it fetches the profile and, if respCode is 0, saves
     * it to `PreferencesStore`, which `initView` reads the next time this screen opens. The
     * success toast and `finish()` run whatever respCode the profile request returns.
     */
    private void getUserInfo() {
        GetUserInfoRequest request = new GetUserInfoRequest();
        new RequestLogic.Builder()
                .setTaskId("GetUserInfo")
                .setRequest(request)
                .setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override
                    protected void onResponse(SessionResponse result) {
                        if (result.respCode == 0) {
                            PreferencesStore.getInstance().saveUserInfo(result);
                        }
                        ToastUtil.show(R.string.success);
                        finish();
                    }
                }).build().execute();
    }

    /**
     * Continues the WeChat bind started in `setWeChat` by passing the tokens from the event to
     * `bindWeChat`.
     */
    Subscription<BindWxEvent> bindWxEventSubscription = new Subscription<BindWxEvent>() {
        @Override
        public void handleMessage(BindWxEvent event) {
            accToken = event.access_token;
            refToken = event.refresh_token;
            uniId = event.unionid;
            bindWeChat(accToken, refToken, uniId);
        }
    };

    /**
     * Continues the Weibo bind started in `setWeiBo`; the event's union id becomes the uid sent by
     * `bindWeiBo`.
     */
    Subscription<BindWeiboEvent> bindWeiboEventSubscription = new Subscription<BindWeiboEvent>() {
        @Override
        public void handleMessage(BindWeiboEvent event) {
            accToken = event.access_token;
            refToken = event.refresh_token;
            uniId = event.unionid;
            bindWeiBo(accToken, refToken, uniId);
        }
    };
}

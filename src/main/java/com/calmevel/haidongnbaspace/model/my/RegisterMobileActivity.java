/*
 * Phone-number registration screen: the user types a number, asks for an SMS code, then submits
 * the code for verification. getPhoneCode sends the number with method sms and reason
 * registration. When the server accepts it, a countdown starts on the code button. verifyCode
 * sends the number and the code. On success it builds a RegistrationsRequest holding the number,
 * hands it to ModifyNicknameActivity and closes this screen. Both calls go through RequestLogic
 * and show a ShowError message when respCode is not 0.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.RegistrationsRequest;
import com.calmevel.haidongnbaspace.network.request.VerificationCodeRequest;
import com.calmevel.haidongnbaspace.network.response.GeneralResponse;
import com.calmevel.haidongnbaspace.utils.CountDownTimerUtils;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.views.MyButton;
import com.calmevel.haidongnbaspace.views.MyTextView;

/**
 * 手机号注册界面
 */

public class RegisterMobileActivity extends BaseActivity {
    private MyButton btnSubmit;
    private EditText etPhone;
    private EditText etCode;
    private MyTextView tvGetPhoneCode;

    /**
     * Overwritten from etPhone by each of the three methods below, so it holds the last value read
     * rather than a fixed number.
     */
    private String phoneNum;
    /**
     * Set only in verifyCode, from etCode, just before it is sent.
     */
    private String code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_mobile);

        btnSubmit = (MyButton) findViewById(R.id.btn_register_submit);
        etPhone = (EditText) findViewById(R.id.register_phone);
        etCode = (EditText) findViewById(R.id.register_phone_code);
        tvGetPhoneCode = (MyTextView) findViewById(R.id.register_phone_code_btn);

        // PorterDuff SRC draws the focus colour in place of the background's own pixels, so the
        // whole background area shows that colour.
        btnSubmit.getBackground().setColorFilter(getResources().getColor(R.color.focus), PorterDuff.Mode.SRC);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        tvGetPhoneCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPhoneCode();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });
    }

    /*
       获取验证码
     */
    private void getPhoneCode() {
        phoneNum = etPhone.getText().toString();
        // An empty number stops here with a toast, and no request is sent.
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtil.show(R.string.phone_is_empty);
            return;
        }

        // The constructor argument is 0 here and 1 in verifyCode. The params differ too: method
        // sms is sent only with this request.
        VerificationCodeRequest request = new VerificationCodeRequest(0);
        request.addParams("phone_number", phoneNum);
        request.addParams("method", "sms");
        request.addParams("reason", "registration");

        new RequestLogic.Builder()
                .setTaskId("Verification_get_code")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        // respCode 0 means success. Any other value is turned into a message by
                        // passing respError.code to ShowError.
                        if (result.respCode == 0) {
                            //开始倒计时
                            // The timer on tvGetPhoneCode runs 60000 ms in 1000 ms ticks, 60 ticks
                            // in all. It starts only after the server accepts the send.
                            new CountDownTimerUtils(tvGetPhoneCode, 60000, 1000).start();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                }).build().execute();
    }

    /*
        校验验证码
     */
    private void verifyCode() {
        phoneNum = etPhone.getText().toString();
        code = etCode.getText().toString();
        // Only the code field is checked for emptiness before sending; the phone text is sent as
        // read.
        if (StringUtils.isEmpty(code)) {
            ToastUtil.show(R.string.verifyCode_is_empty);
            return;
        }

        VerificationCodeRequest request = new VerificationCodeRequest(1);
        request.addParams("phone_number", phoneNum);
        request.addParams("code", code);
        request.addParams("reason", "registration");

        new RequestLogic.Builder()
                .setTaskId("Verification_verify_code")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            //转向设置昵称页面
                            Intent intent = new Intent();
                            // The RegistrationsRequest is put in as an extra, so it must be
                            // Serializable or Parcelable for this putExtra call to accept it.
                            intent.putExtra("intent_register_type", getRegisterRequest());
                            intent.setClass(RegisterMobileActivity.this, ModifyNicknameActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so going back
                            // from the nickname screen does not return here.
                            finish();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                }).build().execute();
    }

    /*
        构建基本注册请求
     */
    private RegistrationsRequest getRegisterRequest() {
        // Re-reads etPhone when the verify response arrives, so the stored number is whatever the
        // field holds at that moment.
        phoneNum = etPhone.getText().toString();
        RegistrationsRequest request = new RegistrationsRequest(0);
        request.addParams("phone_number", phoneNum);
        return request;
 }

}

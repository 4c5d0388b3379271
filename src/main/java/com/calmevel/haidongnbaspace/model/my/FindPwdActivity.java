/*
 * Runs the first step of a password reset: the user enters a phone number, asks for an SMS code,
 * then submits the code. getPhoneCode sends the number with reason reset_password and, once the
 * server accepts, starts a 60-second countdown on the code button. verifyCode sends the number and
 * the code to be checked. A successful check opens ResetPwdActivity with the phone number and
 * closes this screen; any server error is shown as a toast.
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
import com.calmevel.haidongnbaspace.network.request.VerificationCodeRequest;
import com.calmevel.haidongnbaspace.network.response.GeneralResponse;
import com.calmevel.haidongnbaspace.utils.CountDownTimerUtils;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.views.MyButton;
import com.calmevel.haidongnbaspace.views.MyTextView;

public class FindPwdActivity extends BaseActivity {

    private EditText etMobile, etCode;
    private MyButton commit;
    private MyTextView tvGetCode;
    /**
     * Both values are reread from the fields on each request; phoneNum keeps the value sent by
     * verifyCode so the success handler can pass it on.
     */
    private String phoneNum, code;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        etMobile = (EditText) findViewById(R.id.find_pwd_phone);
        etCode = (EditText) findViewById(R.id.find_pwd_code);
        commit = (MyButton) findViewById(R.id.find_pwd_commit);
        tvGetCode = (MyTextView) findViewById(R.id.find_pwd_code_btn);
        commit.getBackground().setColorFilter(this.getResources().getColor(R.color.focus),
                PorterDuff.Mode.SRC);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPwdActivity.this.finish();
            }
        });
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhoneCode();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });
    }

    private void getPhoneCode() {
        phoneNum = etMobile.getText().toString();
        // An empty number stops here with a toast and sends nothing.
        if (StringUtils.isEmpty(phoneNum)) {
            ToastUtil.show(R.string.phone_is_empty);
        } else {
            // The constructor gets 0 here and 1 in verifyCode; both requests carry phone_number
            // and reason reset_password.
            VerificationCodeRequest request = new VerificationCodeRequest(0);
            request.addParams("phone_number", phoneNum);
            request.addParams("method", "sms");
            request.addParams("reason", "reset_password");
            new RequestLogic.Builder().setTaskId("Verification_get_code").setRequest(request).setListener(new KoalaTaskListener<GeneralResponse>() {
                @Override
                protected void onResponse(GeneralResponse result) {
                    if (result.respCode == 0) {
                        // The countdown runs 60000 ms in 1000 ms ticks on the code button. It
                        // starts only after the server accepts, so a failed send leaves the button
                        // as it was.
                        new CountDownTimerUtils(tvGetCode, 60000, 1000).start();
                    } else {
                        ToastUtil.show(ShowError.showError(result.respError.code));
                    }
                }
            }).build().execute();
        }
    }

    private void verifyCode() {
        phoneNum = etMobile.getText().toString();
        code = etCode.getText().toString();
        // Only the code is checked for emptiness; the phone number is sent as typed, even when
        // blank, and the server's error code is shown in that case.
        if (StringUtils.isEmpty(code)) {
            ToastUtil.show(R.string.verifyCode_is_empty);
        } else {
            VerificationCodeRequest request = new VerificationCodeRequest(1);
            request.addParams("phone_number", phoneNum);
            request.addParams("code", code);
            request.addParams("reason", "reset_password");
            new RequestLogic.Builder().setTaskId("Verification_verify_code").setRequest(request).setListener(new KoalaTaskListener<GeneralResponse>() {
                @Override
                protected void onResponse(GeneralResponse result) {
                    if (result.respCode == 0) {
                        Intent intent = new Intent();
                        // The extra key intent_phone_num carries the number that was just verified
                        // to the reset screen.
                        intent.putExtra("intent_phone_num", phoneNum);
                        intent.setClass(FindPwdActivity.this, ResetPwdActivity.class);
                        FindPwdActivity.this.startActivity(intent);
                        // Finishing removes this screen from the back stack, so pressing Back on
                        // the reset screen does not return here.
                        FindPwdActivity.this.finish();
                    } else {
                        ToastUtil.show(ShowError.showError(result.respError.code));
                    }
                }
            }).build().execute();
        }
    }
}

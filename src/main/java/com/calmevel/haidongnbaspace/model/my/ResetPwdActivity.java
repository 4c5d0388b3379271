/*
 * Password reset screen: it takes a phone number from the launching intent, reads a new password
 * twice and sends the number and new password to the server. The two inputs must match before any
 * request is made. On respCode 0 it shows a success toast, opens LoginMobileActivity and closes
 * itself. Otherwise it shows the message that ShowError gives for the server's error code.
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
import com.calmevel.haidongnbaspace.network.request.ResetPwdRequest;
import com.calmevel.haidongnbaspace.network.response.GeneralResponse;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.views.MyButton;

public class ResetPwdActivity extends BaseActivity {
    private EditText etNewPwd;
    private EditText etPwdAgain;
    private MyButton btnCommit;
    /**
     * Read once in onCreate from the intent_phone_num extra. It is null when the launching intent
     * does not set that extra, and it is sent as is.
     */
    private String phoneNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);

        etNewPwd = (EditText) findViewById(R.id.et_input_new_pwd);
        etPwdAgain = (EditText) findViewById(R.id.et_input_pwd_again);
        btnCommit = (MyButton) findViewById(R.id.btn_reset_pwd_commit);
        btnCommit.getBackground().setColorFilter(getResources().getColor(R.color.focus), PorterDuff.Mode.SRC);

        phoneNum = getIntent().getStringExtra("intent_phone_num");

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPwd();
            }
        });
    }

    /*
        重置密码
     */
    private void resetPwd() {
        String newPwd = etNewPwd.getText().toString();
        String pwdAgain = etPwdAgain.getText().toString();
        // Stops only when both fields are empty. If just one is empty, the equality check below
        // rejects it instead; for example, "abc" and "" fail there.
        if (StringUtils.isEmpty(newPwd) && StringUtils.isEmpty(pwdAgain)) {
            ToastUtil.show(R.string.input_null);
            return;
        }
        // Exact, case-sensitive comparison, and the only check made on matching passwords here.
        if (!newPwd.equals(pwdAgain)) {
            ToastUtil.show(R.string.pwd_not_equal);
            return;
        }
        ResetPwdRequest request = new ResetPwdRequest();
        request.addParams("phone_number", phoneNum);
        request.addParams("new_password", newPwd);

        new RequestLogic.Builder()
                .setTaskId("reset_password ")
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            ToastUtil.show(R.string.reset_pwd_success);
                            Intent intent = new Intent();
                            intent.setClass(ResetPwdActivity.this, LoginMobileActivity.class);
                            startActivity(intent);
                            // Finishing keeps the user from coming back to the reset form after
                            // moving to the login screen.
                            finish();
                        } else {
                            ToastUtil.show(ShowError.showError(result.respError.code));
                        }
                    }
                }).build().execute();
    }
}

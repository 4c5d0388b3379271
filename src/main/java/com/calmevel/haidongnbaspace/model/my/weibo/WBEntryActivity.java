package com.calmevel.haidongnbaspace.model.my.weibo;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;

/**
 * Weibo sign-in, for login or, with "intent_bind_weibo", for binding; a signed-in Weibo account
 * would be posted as ThirdPartyLoginEvent(2, ...) or BindWeiboEvent. Sign-in needs the manifest's
 * weibo_app_id and the Weibo SDK: this build has neither, so the screen says so and closes.
 */
public class WBEntryActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StringUtils.isEmpty(MainApplication.getApp().getWBAppid())) {
            ToastUtil.show(R.string.weibo_no_app_id);
        } else {
            ToastUtil.show(R.string.weibo_no_sdk);
        }
        finish();
    }
}

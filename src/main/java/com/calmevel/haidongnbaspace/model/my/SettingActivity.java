/*
 * Settings screen with a do-not-disturb switch and, when a session is stored, a logout row. The
 * switch starts from the value saved in PreferencesStore. Each click writes the new value back and
 * shows a toast. Logout asks for confirmation in a dialog and then sends UserExitRequest. When the
 * response arrives, the stored session is cleared, HomeActivity opens and this screen closes. Both
 * icons are tinted black in code.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.controller.HomeActivity;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.UserExitRequest;
import com.calmevel.haidongnbaspace.network.response.GeneralResponse;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.views.MyToolbar;

public class SettingActivity extends BaseActivity {

    private Switch sw_setting_disturb;
    /**
     * Looked up only when a session exists; it stays null otherwise.
     */
    private RelativeLayout layout_exit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.setting));
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //设置图标颜色
        ImageView notDisturb = (ImageView) findViewById(R.id.iv_not_disturb);
        ImageView report = (ImageView) findViewById(R.id.iv_report);

        // SRC_ATOP keeps each icon's shape and transparency and paints its visible pixels black.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_not_disturb);
        drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        notDisturb.setImageDrawable(drawable);

        // The local variable is reused for the second icon; each getDrawable call returns its own
        // Drawable object, which is tinted and set separately.
        drawable = getResources().getDrawable(R.mipmap.ic_report);
        drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        report.setImageDrawable(drawable);

        //开关控件初始化
        sw_setting_disturb = (Switch) findViewById(R.id.sw_setting_disturb);
        // The starting state comes from the stored flag. setChecked does not fire the click
        // listener below, so nothing is written back here.
        sw_setting_disturb.setChecked(PreferencesStore.getInstance().getIsDisturb());

        sw_setting_disturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already shows the toggled state when the click listener runs, so the
                // new value is what gets saved.
                if (sw_setting_disturb.isChecked()) {
                    PreferencesStore.getInstance().saveIsDisturb(true);
                    ToastUtil.show(R.string.disturb_true);
                } else {
                    PreferencesStore.getInstance().saveIsDisturb(false);
                    ToastUtil.show(R.string.disturb_flase);
                }
            }
        });

        //如果登录过，显示退出按钮
        if (PreferencesStore.getInstance().getSession() != null) {
            layout_exit = (RelativeLayout) findViewById(R.id.layout_exit);
            layout_exit.setVisibility(View.VISIBLE);
            layout_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userExit();
                }
            });
        }
    }

    /*
        退出登录
     */
    private void userExit() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.exit)
                .setMessage(String.format(getString(R.string.exit_ask), getString(R.string.app_name)))
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserExitRequest request = new UserExitRequest();
                        new RequestLogic.Builder()
                                .setTaskId("user_exit")
                                .setRequest(request)
                                .setListener(new KoalaTaskListener<GeneralResponse>() {
                                    // respCode is not looked at; the stored session is cleared for
                                    // any response delivered here.
                                    @Override
                                    protected void onResponse(GeneralResponse result) {
                                        //清除SP里session
                                        PreferencesStore.getInstance().clearSession();

                                        Intent intent = new Intent();
                                        intent.setClass(SettingActivity.this, HomeActivity.class);
                                        startActivity(intent);

                                        finish();
                                    }
                                }).build().execute();
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    // Empty handler: the dialog closes on its own and nothing else happens.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}

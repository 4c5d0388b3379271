/*
 * Bottom-anchored, full-width dialog offering camera or album. A tap on either option calls the
 * matching SelectPhotoListener method and then closes the dialog. The constructor only inflates
 * the layout and wires the two buttons, and show applies the window size, position and animation
 * before displaying.
 */
package com.calmevel.haidongnbaspace.controller;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.utils.DisplayMetricsTools;

public class DialogPhotoSelect {
    private Dialog dialog;

    public interface SelectPhotoListener {
        void cameraSelectListener();

        void albumSelectListener();
    }

    public DialogPhotoSelect(Activity activity, final SelectPhotoListener listener) {
        // 获取Dialog布局
        View view = activity.getLayoutInflater().inflate(R.layout.popupwindow_select_photo, null);
        // 创建Dialog
        dialog = new Dialog(activity, R.style.DialogStyle);
        // 将布局设置给Dialog
        dialog.setContentView(view);

        // 选项点击监听
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any registered view, a known option or not, closes the dialog after the
                // callback.
                int viewId = v.getId();
                if (viewId == R.id.take_camera) {
                    listener.cameraSelectListener();
                } else if (viewId == R.id.take_photo) {
                    listener.albumSelectListener();
                }
                dismiss();
            }
        };

        view.findViewById(R.id.take_camera).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.take_photo).setOnClickListener(mOnClickListener);
    }

    public void show() {
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();

        // Width is set to the full screen width in pixels, and together with BOTTOM gravity the
        // dialog sits as a sheet along the bottom edge.
        lp.width = DisplayMetricsTools.getWidthPixels();

        mWindow.setGravity(Gravity.BOTTOM);

        mWindow.setWindowAnimations(R.style.PopWindowReply);
        mWindow.setAttributes(lp);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

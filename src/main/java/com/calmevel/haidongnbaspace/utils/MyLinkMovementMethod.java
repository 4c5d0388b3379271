package com.calmevel.haidongnbaspace.utils;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Lets a TextView's links take taps while the rest of its text passes touches on, so the row
 * around it stays clickable.
 */
public class MyLinkMovementMethod extends LinkMovementMethod implements View.OnTouchListener {

    private static final MyLinkMovementMethod instance = new MyLinkMovementMethod();

    public static MyLinkMovementMethod getInstance() {
        return instance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        if (!(widget.getText() instanceof Spannable)) {
            return false;
        }
        return onTouchEvent(widget, (Spannable) widget.getText(), event);
    }
}

package com.calmevel.haidongnbaspace.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.model.home.WebViewActivity;

/**
 * Lets a TextView's links take taps while the rest of its text passes touches on, so the row
 * around it stays clickable. A tapped web link opens in WebViewActivity.
 */
public class MyLinkMovementMethod implements View.OnTouchListener {

    private static final MyLinkMovementMethod instance = new MyLinkMovementMethod();

    public static MyLinkMovementMethod getInstance() {
        return instance;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TextView widget = (TextView) v;
        Layout layout = widget.getLayout();
        // Text set without a movement method is kept as a plain Spanned, not a Spannable.
        if (!(widget.getText() instanceof Spanned) || layout == null) {
            return false;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = ((Spanned) widget.getText()).getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
            intent.putExtra(Constants.INTENT_WEB_URL, links[0].getURL());
            if (!(widget.getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            widget.getContext().startActivity(intent);
        }
        return true;
    }
}

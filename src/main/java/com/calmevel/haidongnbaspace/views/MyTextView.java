package com.calmevel.haidongnbaspace.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text view of the app's own text style.
 */
public class MyTextView extends android.support.v7.widget.AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

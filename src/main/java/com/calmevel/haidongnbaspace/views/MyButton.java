package com.calmevel.haidongnbaspace.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A button of the app's own text style.
 */
public class MyButton extends android.support.v7.widget.AppCompatButton {

    public MyButton(Context context) {
        super(context);
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

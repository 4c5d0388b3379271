package com.calmevel.haidongnbaspace.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The screens' toolbar; menus are inflated into it directly, not through an action bar.
 */
public class MyToolbar extends android.support.v7.widget.Toolbar {

    public MyToolbar(Context context) {
        super(context);
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.calmevel.haidongnbaspace.model.viewholder.cards;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;

/**
 * The profile header, with a divider of the given height below it.
 */
public class MyProfileHeadCard extends BaseCard {

    public MyProfileHeadCard(int dividerHeight) {
        this.type = 30;
        this.dividerHeight = dividerHeight;
        this.dividerColor = MainApplication.getApp().getResources().getColor(R.color.activity_bg);
    }
}

package com.calmevel.haidongnbaspace.model.viewholder.cards;

import com.calmevel.haidongnbaspace.MainApplication;

/**
 * A divider row of the given height and colour resource.
 */
public class SliderCard extends BaseCard {

    public SliderCard(int height, int colorRes) {
        this.type = 100;
        this.dividerHeight = height;
        this.dividerColor = MainApplication.getApp().getResources().getColor(colorRes);
    }
}

package com.calmevel.haidongnbaspace.model.viewholder;

import android.view.View;

import com.calmevel.haidongnbaspace.R;

/**
 * A divider row; the adapter sets its height and colour.
 */
public class SliderViewHolder extends BaseViewHolder {

    public View sliderView;

    public SliderViewHolder(View itemView) {
        super(itemView);
        sliderView = itemView.findViewById(R.id.slider_view);
    }
}

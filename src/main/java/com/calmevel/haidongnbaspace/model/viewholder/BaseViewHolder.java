package com.calmevel.haidongnbaspace.model.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.haidongnbaspace.R;

/**
 * Base of the list holders. slider and sliderTop are the row's own dividers, below and above it;
 * they are null when the layout has none.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public View slider;
    public View sliderTop;

    public BaseViewHolder(View itemView) {
        super(itemView);
        slider = itemView.findViewById(R.id.slider);
        sliderTop = itemView.findViewById(R.id.slider_top);
    }
}

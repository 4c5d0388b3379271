/*
 * A bare RecyclerView holder that wraps an item view and adds no fields.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MySliderViewHolder extends RecyclerView.ViewHolder {

    public MySliderViewHolder(View itemView) {
        super(itemView);
    }
}

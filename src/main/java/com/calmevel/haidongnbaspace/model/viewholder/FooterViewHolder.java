package com.calmevel.haidongnbaspace.model.viewholder;

import android.view.View;

import com.calmevel.haidongnbaspace.R;

/**
 * The list footer; progress shows while the next page loads.
 */
public class FooterViewHolder extends BaseViewHolder {

    public View progress;

    public FooterViewHolder(View itemView) {
        super(itemView);
        progress = itemView.findViewById(R.id.progress);
    }
}

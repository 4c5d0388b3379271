/*
 * Holds a menu row's icon, title and status views, found once per holder. onBindViewHolder sets
 * the tinted icon and the title, and shows the bound or unbound status only for tagged rows.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.views.MyTextView;

public class MyItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public MyTextView title;
    public MyTextView status;

    public MyItemViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.my_item_icon);
        title = (MyTextView) itemView.findViewById(R.id.my_item_title);
        status = (MyTextView) itemView.findViewById(R.id.my_item_status);
    }
}

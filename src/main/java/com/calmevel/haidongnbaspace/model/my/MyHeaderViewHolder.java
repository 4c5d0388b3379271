/*
 * Holds the header row's avatar, name and action-text views, found once when the holder is
 * created. onBindViewHolder fills them either with a login prompt or with the stored user's avatar
 * and name.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyHeaderViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView avatar;
    public MyTextView name;
    public MyTextView op;

    public MyHeaderViewHolder(View itemView) {
        super(itemView);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.fragment_my_avatar);
        name = (MyTextView) itemView.findViewById(R.id.fragment_my_name);
        op = (MyTextView) itemView.findViewById(R.id.fragment_my_op);
    }
}

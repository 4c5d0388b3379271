/*
 * Caches the avatar, name, time and preview views of one chat row, looked up by id once in the
 * constructor so ChatAdapter can bind them without repeated lookups; each cast assumes the
 * layout's view types.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.viewholder.BaseViewHolder;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChatItemViewHolder extends BaseViewHolder {

    public SimpleDraweeView avatar;
    public MyTextView name;
    public MyTextView content;
    public MyTextView time;

    public ChatItemViewHolder(View itemView) {
        super(itemView);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.chat_item_avatar);
        name = (MyTextView) itemView.findViewById(R.id.chat_item_name);
        time = (MyTextView) itemView.findViewById(R.id.chat_item_time);
        content = (MyTextView) itemView.findViewById(R.id.chat_item_content);
    }
}

package com.calmevel.haidongnbaspace.model.viewholder;

import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.views.MyTextView;

/**
 * One of a profile's replies: its topic's title and the reply's text.
 */
public class MyProfileReplyViewHolder extends BaseViewHolder {

    public MyTextView title;
    public MyTextView content;

    public MyProfileReplyViewHolder(View itemView) {
        super(itemView);
        title = (MyTextView) itemView.findViewById(R.id.my_profile_reply_title);
        content = (MyTextView) itemView.findViewById(R.id.my_profile_reply_content);
    }
}

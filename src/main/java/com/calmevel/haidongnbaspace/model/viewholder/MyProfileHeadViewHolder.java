/*
 * Finds the header's views once at construction and exposes them as public fields for the binding
 * code; the superclass constructor runs first and looks up the row's own dividers. Each cast needs
 * the layout's view with that id to be of the cast type, or construction throws
 * ClassCastException.
 */
package com.calmevel.haidongnbaspace.model.viewholder;

import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A profile's header: avatar, name, level, bio, the edit or message button and the topics and replies tabs.
 */
public class MyProfileHeadViewHolder extends BaseViewHolder {

    public SimpleDraweeView avatar;
    public MyTextView name;
    public MyTextView level;
    public MyTextView tag;
    public MyTextView edit;
    public MyTextView post;
    public MyTextView reply;

    public MyProfileHeadViewHolder(View itemView) {
        super(itemView);
        // A missing id gives null rather than failing, since findViewById returns null and casting
        // null succeeds.
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.my_profile_header_avatar);
        name = (MyTextView) itemView.findViewById(R.id.my_profile_header_name);
        level = (MyTextView) itemView.findViewById(R.id.my_profile_header_level);
        tag = (MyTextView) itemView.findViewById(R.id.my_profile_header_tag);
        edit = (MyTextView) itemView.findViewById(R.id.my_profile_header_edit);
        post = (MyTextView) itemView.findViewById(R.id.my_profile_header_post);
        reply = (MyTextView) itemView.findViewById(R.id.my_profile_header_reply);
    }
}

/*
 * Resolves every view of a topic row once, at construction, and keeps them as public fields for
 * the binding code. The base constructor has already looked up the row's dividers. Each cast needs
 * the layout to use that view type for the id.
 */
package com.calmevel.haidongnbaspace.model.viewholder;

import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One topic row: title, author, board, time, reply count and its first image.
 */
public class TopicViewHolder extends BaseViewHolder {

    public MyTextView time;
    public MyTextView title;
    public MyTextView author;
    public MyTextView board;
    public MyTextView comment;
    public SimpleDraweeView img;
    public View view_break;

    public TopicViewHolder(View itemView) {
        super(itemView);
        time = (MyTextView) itemView.findViewById(R.id.topic_time);
        title = (MyTextView) itemView.findViewById(R.id.topic_title);
        author = (MyTextView) itemView.findViewById(R.id.topic_author);
        board = (MyTextView) itemView.findViewById(R.id.topic_board);
        comment = (MyTextView) itemView.findViewById(R.id.topic_comment);
        img = (SimpleDraweeView) itemView.findViewById(R.id.topic_img);
        // Kept as a plain View with no cast, so any view type with this id works.
        view_break = itemView.findViewById(R.id.topic_view_break);
    }
}

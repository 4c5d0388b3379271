/*
 * Holds the four views of one board-list row, looked up once by id when the holder is built, so
 * the code that binds a row can set them directly without searching again.
 */
package com.calmevel.haidongnbaspace.model.boards;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A board row: icon, name, today's and all topic counts.
 */
public class NormalBoardViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView icon;
    public MyTextView title;
    public MyTextView todayCount;
    public MyTextView count;

    public NormalBoardViewHolder(View itemView) {
        super(itemView);
        // Each view is cast from its id; a row layout without one of these ids leaves that field
        // null.
        icon = (SimpleDraweeView) itemView.findViewById(R.id.board_item_icon);
        title = (MyTextView) itemView.findViewById(R.id.board_item_title);
        todayCount = (MyTextView) itemView.findViewById(R.id.board_item_today_count);
        count = (MyTextView) itemView.findViewById(R.id.board_item_count);
    }
}

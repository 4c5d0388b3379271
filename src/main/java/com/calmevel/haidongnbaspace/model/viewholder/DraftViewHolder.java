/*
 * Looks up a draft row's three text views once, at construction, so binding needs no further
 * lookups; the superclass constructor has already found the row's dividers.
 */
package com.calmevel.haidongnbaspace.model.viewholder;

import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.views.MyTextView;

/**
 * One draft: its board, title and when it was saved.
 */
public class DraftViewHolder extends BaseViewHolder {

    public MyTextView boardName;
    public MyTextView title;
    public MyTextView time;

    public DraftViewHolder(View itemView) {
        super(itemView);
        boardName = (MyTextView) itemView.findViewById(R.id.draft_board_name);
        title = (MyTextView) itemView.findViewById(R.id.draft_title);
        time = (MyTextView) itemView.findViewById(R.id.draft_time);
    }
}

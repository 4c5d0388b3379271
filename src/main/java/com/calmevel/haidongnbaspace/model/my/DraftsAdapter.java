/*
 * Binds a list of TopicDraft records to draft rows, followed by one footer row. Each draft row
 * shows its board name, its title (or a fixed placeholder when the title is empty) and a relative
 * time. A tap reopens the draft in PublishBoardContentActivity, and a long press asks to delete
 * it. Deletion removes the draft from TopicDatabase first, then from the in-memory list, animating
 * only that row.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.boards.PublishBoardContentActivity;
import com.calmevel.haidongnbaspace.model.viewholder.BaseViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.DraftViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.FooterViewHolder;
import com.calmevel.haidongnbaspace.persistence.TopicDatabase;
import com.calmevel.haidongnbaspace.persistence.TopicDraft;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.SystemUtils;

import java.util.Date;
import java.util.List;

public class DraftsAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Public so that DraftsActivity can swap in a freshly loaded list before calling
     * notifyDataSetChanged.
     */
    public List<TopicDraft> draftList;
    private Context context;

    public DraftsAdapter(List<TopicDraft> draftList, Context context) {
        this.draftList = draftList;
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type -1 marks the trailing footer. Every other type, which is simply the position,
        // gets a draft row.
        if (viewType == -1) return new FooterViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.item_footer, parent, false));
        return new DraftViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.viewholder_draft, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        if (holder instanceof DraftViewHolder) {
            // Only draft rows reach this lookup, so position is always below draftList.size().
            final TopicDraft draft = draftList.get(position);
            ((DraftViewHolder) holder).boardName.setText(draft.boardName);
            if (StringUtils.isEmpty(draft.title))
                ((DraftViewHolder) holder).title.setText("无标题");
            else
                ((DraftViewHolder) holder).title.setText(draft.title);
            ((DraftViewHolder) holder).time.setText(StringUtils.compTime(new Date(SystemUtils.getCurrentTime()), SystemUtils.getTime(Double.valueOf(draft.date))));
            ((DraftViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Passes the whole draft, plus a true flag under intent_draft_status, for the
                    // publish screen to read.
                    intent.putExtra("intent_draft", draft);
                    intent.putExtra("intent_draft_status", true);
                    intent.setClass(context, PublishBoardContentActivity.class);
                    context.startActivity(intent);
                }
            });
            ((DraftViewHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    deleteDraft(draft);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer: 3 drafts give 4 items, with positions 0 to 2 for drafts
        // and 3 for the footer.
        return this.draftList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 drafts, position 3 gives 3+1 == 4 and returns -1. Positions 0 to 2 return
        // themselves, so each draft row has its own view type.
        return position + 1 == getItemCount() ? -1 : position;
    }

    private void deleteDraft(final TopicDraft draft) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.delete_draft)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database row is removed first, keyed by draftId, even if the draft
                        // is no longer in this list.
                        TopicDatabase.removeDraft(draft.draftId);
                        // the bound position may be stale after earlier removals, so look the draft up
                        int index = draftList.indexOf(draft);
                        if (index >= 0) {
                            draftList.remove(index);
                            notifyItemRemoved(index);
                        }
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}

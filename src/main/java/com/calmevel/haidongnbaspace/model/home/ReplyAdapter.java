/*
 * Shows a topic's replies in a RecyclerView between a caller-supplied header view at position 0
 * and a footer at the end, so a reply at list index i sits at adapter position i + 1. Pages arrive
 * through addReplies, which records the paging state in hasMore and nextPage, and single new
 * replies arrive through addReply. When the footer is bound while hasMore is "true", the adapter
 * clears the flag and runs the loadMore callback, which is expected to fetch nextPage and call
 * addReplies again. Taps on a reply row go to the shared click listener, which reads the Replies
 * from the row's tag.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.viewholder.BaseViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.FooterViewHolder;
import com.calmevel.haidongnbaspace.network.response.model.Replies;
import com.calmevel.haidongnbaspace.utils.AvatarClickUtils;
import com.calmevel.haidongnbaspace.utils.MyLinkMovementMethod;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.SystemUtils;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A header view, the replies (each with its own replies as text) and a footer. Binding the footer
 * while hasMore is "true" runs loadMore once; a reply row's tag is its Replies.
 */
public class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type 0, which is neither constant, marks a reply row.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Public so the activity can scan it for @-mention users; it holds top-level replies only, and
     * nested ones live in each reply's own replies list.
     */
    public final List<Replies> list = new ArrayList<>();
    /**
     * Compared against the literal "true"; any other value, including null, shows no progress and
     * requests no further page.
     */
    public String hasMore;
    public int nextPage;
    /**
     * The id of the reply shown highlighted.
     */
    public String highlightId;
    private final View header;
    private final View.OnClickListener onClickListener;
    private final Runnable loadMore;

    public ReplyAdapter(View header, View.OnClickListener onClickListener, Runnable loadMore) {
        this.header = header;
        this.onClickListener = onClickListener;
        this.loadMore = loadMore;
    }

    /**
     * Appends a page, skipping replies already shown (such as one just written).
     */
    public void addReplies(List<Replies> replies, String more, int page) {
        hasMore = more;
        nextPage = page;
        for (Replies reply : replies) {
            // Each incoming reply is checked with a linear scan, so a reply whose id is already
            // present keeps its existing object and position.
            if (find(reply.id) == null) {
                list.add(reply);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A new reply to the topic goes last, a reply to a reply under its parent.
     */
    public void addReply(Replies reply, Replies parent) {
        if (parent == null) {
            list.add(reply);
            // After the add, the new reply is at index size - 1, which is adapter position size
            // because the header occupies position 0.
            notifyItemInserted(list.size());
        } else {
            parent.replies.add(reply);
            parent.replies_count++;
            // Only the parent's row is rebound; its adapter position is its list index plus one
            // for the header.
            notifyItemChanged(list.indexOf(parent) + 1);
        }
    }

    /**
     * Returns the first top-level reply with this id, or null; nested replies are not searched,
     * and a null id matches nothing.
     */
    public Replies find(String id) {
        for (Replies reply : list) {
            if (reply.id.equals(id)) {
                return reply;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The header and footer are always present, so 3 replies give a count of 5: the header at
        // 0, the replies at 1 to 3 and the footer at 4.
        return list.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : position == list.size() + 1 ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new BaseViewHolder(header);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == TYPE_FOOTER ? new FooterViewHolder(inflater.inflate(R.layout.item_footer, parent, false))
                : new ReplyViewHolder(inflater.inflate(R.layout.reply_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            boolean more = "true".equals(hasMore);
            ((FooterViewHolder) holder).progress.setVisibility(more ? View.VISIBLE : View.GONE);
            if (more) {
                // Cleared first so that binding the footer again loads nothing until the page comes.
                hasMore = "false";
                loadMore.run();
            }
        } else if (holder instanceof ReplyViewHolder) {
            // Subtracting one skips the header row.
            final Replies reply = list.get(position - 1);
            ReplyViewHolder vh = (ReplyViewHolder) holder;
            vh.avatar.setImageURI(reply.user.avatar_url);
            vh.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AvatarClickUtils.clickToMyProfile(v.getContext(), reply.user.id);
                }
            });
            vh.author.setText(reply.user.username);
            // Shows the floor number and a relative time from the reply's ts, passing null as
            // compTime's first argument where TopicContentAdapter passes the server date.
            vh.info.setText(vh.itemView.getContext().getString(R.string.reply_floor, reply.floor_no,
                    StringUtils.compTime(null, SystemUtils.getTime(Double.valueOf(reply.ts)))));
            vh.body.setText(StringUtils.textFormat(reply.body));
            vh.body.setOnTouchListener(MyLinkMovementMethod.getInstance());
            StringBuilder children = new StringBuilder();
            for (Replies child : reply.replies) {
                // Nested replies are flattened to one line each, as "username：body", joined by
                // newlines; a reply with none leaves the builder empty, which hides the view
                // below.
                children.append(children.length() == 0 ? "" : "\n").append(child.user.username).append("：").append(child.body);
            }
            vh.children.setText(children);
            vh.children.setVisibility(children.length() == 0 ? View.GONE : View.VISIBLE);
            // Rows are recycled, so the background is set in both cases rather than only when the
            // row is highlighted.
            vh.itemView.setBackgroundResource(reply.id.equals(highlightId) ? R.color.activity_bg : R.color.light);
            // The click listener reads this tag to find which reply was tapped.
            vh.itemView.setTag(reply);
            vh.itemView.setOnClickListener(onClickListener);
        }
    }

    static class ReplyViewHolder extends BaseViewHolder {
        SimpleDraweeView avatar;
        MyTextView author;
        MyTextView info;
        MyTextView body;
        MyTextView children;

        ReplyViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.reply_avatar);
            author = (MyTextView) itemView.findViewById(R.id.reply_author);
            info = (MyTextView) itemView.findViewById(R.id.reply_info);
            body = (MyTextView) itemView.findViewById(R.id.reply_body);
            children = (MyTextView) itemView.findViewById(R.id.reply_children);
        }
    }
}

/*
 * Holds topic cards for a paged list and renders each one as a TopicViewHolder, plus one extra
 * footer row whose appearance follows the status set through updateLoadStatus. addTopics takes
 * each page's response and uses the request's page parameter to decide between replacing and
 * appending. It also stores nextPage, hasMore and the server's date for later binds. Row clicks
 * read the TopicCard from the row's tag and pass it to the listener's onTopicCardClick.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.OnRvItemClickListener;
import com.calmevel.haidongnbaspace.model.viewholder.BaseViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.FooterViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.TopicViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.cards.TopicCard;
import com.calmevel.haidongnbaspace.network.response.TopicsResponse;
import com.calmevel.haidongnbaspace.network.response.model.Topic;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Topic rows followed by a footer row. The paging fields reflect the last response passed to
 * addTopics; a tap on a row goes to the listener.
 */
public class TopicContentAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private OnRvItemClickListener listener;
    private List<TopicCard> list = new ArrayList<>();
    /**
     * Null until the first addTopics; relative times are computed against it.
     */
    private Date date;
    /**
     * 0 shows the footer's progress while a page loads, 3 hides the footer.
     */
    private int status = 1;
    /**
     * Set to the page after the one just added; for example, a response for page 3 leaves 4.
     */
    public int nextPage;
    public String hasMore;

    public TopicContentAdapter(OnRvItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Page 1 replaces the rows (a first load or a refresh); later pages are appended.
     */
    public void addTopics(TopicsResponse res) {
        // Requires the request to carry a numeric page parameter, because Integer.valueOf throws
        // otherwise.
        int page = Integer.valueOf(res.baseRequest.getParams().get("page"));
        if (page <= 1) {
            list.clear();
        }
        nextPage = page + 1;
        hasMore = res.meta.more;
        // Relative times are measured against the server's Date header.
        date = res.headers.getDate("Date");
        for (Topic topic : res.topics) {
            list.add(new TopicCard(topic));
        }
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than -1 gets a topic holder, whatever card type produced it.
        if (viewType == -1) {
            return new FooterViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.item_footer, parent, false));
        }
        BaseViewHolder holder = new TopicViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.topic_viewholder, parent, false));
        // Each holder gets its own listener, which reads the card from the tag set in
        // onBindViewHolder, so it sees whichever card is currently bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTopicCardClick((TopicCard) view.getTag(R.id.icc_rv_click_id));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int pos) {
        // Any holder that is not a TopicViewHolder is the footer; when status is neither 0 nor 3,
        // including the initial 1, its views are left as they were.
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder h = (TopicViewHolder) holder;
            TopicCard card = list.get(pos);
            h.time.setText(StringUtils.compTime(date, SystemUtils.getTime(Double.valueOf(card.topic.ts))));
            h.title.setText(card.topic.title);
            h.author.setText(card.topic.user.username);
            h.board.setText(card.topic.board.name);
            h.comment.setText(String.format(MainApplication.getApp().getString(R.string.num_comment), card.topic.replies_count));
            if (!StringUtils.isEmpty(card.topic.attachment_url)) {
                h.img.setImageURI(card.topic.attachment_url);
                h.img.setVisibility(View.VISIBLE);
            } else {
                h.img.setVisibility(View.GONE);
            }
            h.itemView.setTag(R.id.icc_rv_click_id, card);
        } else if (status == 0) {
            ((FooterViewHolder) holder).progress.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.VISIBLE);
        } else if (status == 3) {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of cards for the footer, so an empty list still shows the
        // footer.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer.
        return position + 1 == getItemCount() ? -1 : list.get(position).type;
    }

    /**
     * Rebinds every row so the footer picks up the new status.
     */
    public void updateLoadStatus(int status) {
        this.status = status;
        notifyDataSetChanged();
    }
}

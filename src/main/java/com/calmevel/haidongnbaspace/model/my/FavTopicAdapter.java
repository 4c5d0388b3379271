/*
 * Feeds paged topic responses into a RecyclerView as a flat list of cards, with a footer row after
 * them. Each call to setTopics resets the list on the first page, records paging state, appends
 * each topic followed by an 8dp divider card, and redraws. Rows are created per card type and
 * bound with topic details, using the response's Date header as the reference time. The footer
 * reflects the status set through updateLoadStatus. A confirmed long press removes a topic and its
 * divider, then posts a DeleteFavTopicEvent.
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
import com.calmevel.haidongnbaspace.model.home.TopicDetailActivity;
import com.calmevel.haidongnbaspace.model.viewholder.BaseViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.FooterViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.SliderViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.TopicViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.cards.BaseCard;
import com.calmevel.haidongnbaspace.model.viewholder.cards.SliderCard;
import com.calmevel.haidongnbaspace.model.viewholder.cards.TopicCard;
import com.calmevel.haidongnbaspace.network.response.TopicsResponse;
import com.calmevel.haidongnbaspace.network.response.model.Topic;
import com.calmevel.haidongnbaspace.utils.DisplayMetricsTools;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.SystemUtils;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavTopicAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    /**
     * Server time from the last response's Date header; every row's relative time is measured
     * against it instead of the device clock.
     */
    private Date date;
    /**
     * Starts at 1, which matches neither LOAD_MORE nor LOAD_END, so the footer is bound unchanged
     * until updateLoadStatus sets one of them.
     */
    private int status = 1;
    public List<BaseCard> list = new ArrayList<>();
    /**
     * The last response's page number. setTopics raises it by one when a full page arrives,
     * leaving it equal to nextPage.
     */
    public int currentPage;
    public int nextPage;
    public String hasMore;
    public static final int LOAD_MORE = 0;
    public static final int LOAD_END = 3;

    public FavTopicAdapter(Context context) {
        this.context = context;
    }

    public void setTopics(TopicsResponse res) {
        // The page number comes from the request's own params. Integer.valueOf throws
        // NumberFormatException if the value is missing or not numeric.
        currentPage = Integer.valueOf(res.baseRequest.getParams().get("page"));
        // Page 1 or lower replaces the list; later pages append to it.
        if (currentPage <= 1) {
            this.list.clear();
        }
        // A full page means more may follow. With page=2, per_page=20 and 20 topics, ++currentPage
        // makes both currentPage and nextPage 3. With 15 topics, nextPage is 0 and currentPage
        // stays 2.
        if (res.topics.size() == Integer.valueOf(res.baseRequest.getParams().get("per_page")))
            nextPage = ++currentPage;
        else
            nextPage = 0;
        date = res.headers.getDate("Date");
        hasMore = res.meta.more;
        // Each topic adds two items, so the divider always directly follows its topic;
        // deleteFavTopic relies on that order.
        for (Topic topic : res.topics) {
            list.add(new TopicCard(topic));
            list.add(new SliderCard(DisplayMetricsTools.dp2px(8), R.color.activity_bg));
        }
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // The handled cases are 1 for topics, 100 for dividers and -1 for the footer. The type
        // comes from each card's type field via getItemViewType.
        switch (viewType) {
            case 1:
                holder = new TopicViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.topic_viewholder, parent, false));
                // Attached once per holder, this listener reads the card from the view tag set at
                // bind time, so a recycled holder opens the topic it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final TopicCard card = (TopicCard) view.getTag(R.id.icc_rv_click_id);
                        Intent intent = new Intent();
                        intent.setClass(context, TopicDetailActivity.class);
                        intent.putExtra("intent_toolbar_titile", card.topic.board.name);
                        intent.putExtra("intent_topic_id", card.topic.id);
                        intent.putExtra("intent_board_id", card.topic.board.id);
                        context.startActivity(intent);
                    }
                });
                break;
            case 100:
                holder = new SliderViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.slider_viewholder, parent, false));
                break;
            case -1:
                holder = new FooterViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.item_footer, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int pos) {
        // A card with dividerHeight 0 hides the holder's built-in dividers; otherwise their height
        // and color come from the card. The top divider follows the same rule.
        if (holder.slider != null) {
            if (list.get(pos).dividerHeight == 0) {
                holder.slider.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams lp = holder.slider.getLayoutParams();
                lp.height = list.get(pos).dividerHeight;
                holder.slider.setBackgroundColor(list.get(pos).dividerColor);
                holder.slider.setLayoutParams(lp);
                holder.slider.setVisibility(View.VISIBLE);
            }
        }
        if (holder.sliderTop != null) {
            if (list.get(pos).dividerHeight == 0) {
                holder.sliderTop.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams lp = holder.sliderTop.getLayoutParams();
                lp.height = list.get(pos).dividerHeight;
                holder.sliderTop.setBackgroundColor(list.get(pos).dividerColor);
                holder.sliderTop.setLayoutParams(lp);
                holder.sliderTop.setVisibility(View.VISIBLE);
            }
        }
        // Each bind resets the click tag and attaches a fresh long-press listener that captures
        // this card.
        if (holder instanceof TopicViewHolder) {
            final TopicCard card = (TopicCard) list.get(pos);
            ((TopicViewHolder) holder).time.setText(StringUtils.compTime(date, SystemUtils.getTime(Double.valueOf(card.topic.ts))));
            ((TopicViewHolder) holder).title.setText(card.topic.title);
            ((TopicViewHolder) holder).author.setText(card.topic.user.username);
            ((TopicViewHolder) holder).board.setText(card.topic.board.name);
            ((TopicViewHolder) holder).comment.setText(String.format(MainApplication.getApp().getString(R.string.num_comment), card.topic.replies_count));
            // Without an attachment URL the image is hidden, so a recycled holder does not keep
            // another topic's picture.
            if (!StringUtils.isEmpty(card.topic.attachment_url)) {
                ((TopicViewHolder) holder).img.setImageURI(card.topic.attachment_url);
                ((TopicViewHolder) holder).img.setVisibility(View.VISIBLE);
            } else {
                ((TopicViewHolder) holder).img.setVisibility(View.GONE);
            }
            ((TopicViewHolder) holder).itemView.setTag(R.id.icc_rv_click_id, card);
            ((TopicViewHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    deleteFavTopic(card);
                    return true;
                }
            });
        } else if (holder instanceof SliderViewHolder) {
            ViewGroup.LayoutParams lp = ((SliderViewHolder) holder).sliderView.getLayoutParams();
            lp.height = list.get(pos).dividerHeight;
            ((SliderViewHolder) holder).sliderView.setBackgroundColor(list.get(pos).dividerColor);
            ((SliderViewHolder) holder).sliderView.setLayoutParams(lp);
        }
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Only LOAD_MORE (0) and LOAD_END (3) change the footer: the first shows the spinner
            // and the row, the second hides the whole row.
            switch (status) {
                case LOAD_MORE:
                    footerViewHolder.progress.setVisibility(View.VISIBLE);
                    footerViewHolder.itemView.setVisibility(View.VISIBLE);
                    break;
                case LOAD_END:
                    footerViewHolder.itemView.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
    }

    @Override
    public int getItemCount() {
        return this.list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. With 4 cards, position 4 gives 5 == 5 and returns -1,
        // while positions 0 to 3 use their card's type.
        return position + 1 == getItemCount() ? -1 : list.get(position).type;
    }

    /**
     * Redraws every row, not just the footer, after changing the status.
     */
    public void updateLoadStatus(int status) {
        this.status = status;
        notifyDataSetChanged();
    }

    private void deleteFavTopic(final TopicCard favTopic) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.delete_fav_topic)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // the bound position may be stale after earlier removals, so look the card up
                        int index = list.indexOf(favTopic);
                        if (index >= 0) {
                            list.remove(index);
                            notifyItemRemoved(index);
                            // Also removes the divider that setTopics placed right after the
                            // topic. In [T0, S0, T1, S1], deleting T1 first removes index 2,
                            // leaving [T0, S0, S1], then removes index 2 again, leaving [T0, S0].
                            if (index < list.size() && list.get(index) instanceof SliderCard) {
                                list.remove(index);
                                notifyItemRemoved(index);
                            }
                        }
                        // Posted after confirmation even when the card was not found in the list.
                        EventBus.getDefault().post(new DeleteFavTopicEvent(favTopic.topic.id));
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}

/*
 * Backs a profile screen's RecyclerView with a list of cards: a header card kept at index 0, then
 * a content card and an 8dp divider card for each topic or reply, plus one extra footer row past
 * the end of the list. setHeader stores the session shown in the header and appends its card, so
 * it has to run before any setData call. Each setData overload either replaces everything after
 * the header or appends a page, depending on whether the request carried an "after" parameter. It
 * also records the server's Date header for relative times and the afterId cursor for the next
 * page. updateLoadStatus decides whether the footer is shown.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.home.ReviewReplyActivity;
import com.calmevel.haidongnbaspace.model.home.TopicDetailActivity;
import com.calmevel.haidongnbaspace.model.viewholder.BaseViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.FooterViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.MyProfileHeadViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.MyProfileReplyViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.SliderViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.TopicViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.cards.BaseCard;
import com.calmevel.haidongnbaspace.model.viewholder.cards.MyProfileHeadCard;
import com.calmevel.haidongnbaspace.model.viewholder.cards.MyProfileReplyCard;
import com.calmevel.haidongnbaspace.model.viewholder.cards.SliderCard;
import com.calmevel.haidongnbaspace.model.viewholder.cards.TopicCard;
import com.calmevel.haidongnbaspace.network.response.RepliesResponse;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.network.response.TopicsResponse;
import com.calmevel.haidongnbaspace.network.response.model.Replies;
import com.calmevel.haidongnbaspace.network.response.model.Topic;
import com.calmevel.haidongnbaspace.utils.DisplayMetricsTools;
import com.calmevel.haidongnbaspace.utils.MyLinkMovementMethod;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyProfileAdapter extends RecyclerView.Adapter<BaseViewHolder> {


    /**
     * Footer states read by the switch in onBindViewHolder: LOAD_MORE shows the progress footer
     * and LOAD_END hides it.
     */
    public static final int LOAD_MORE = 0;
    public static final int LOAD_END = 3;
    /**
     * Session whose avatar, username, level and bio fill the header row; onBindViewHolder needs it
     * to be non-null before row 0 is bound.
     */
    private SessionResponse response;
    private Context context;
    /**
     * Server time from the last page's Date header; topic timestamps are shown relative to it, not
     * to the device clock.
     */
    private Date date;
    /**
     * The starting value 1 matches neither LOAD_MORE nor LOAD_END, so until updateLoadStatus is
     * called, binding leaves the footer's visibility as inflated.
     */
    private int status = 1;
    /**
     * Index 0 holds the header card; clear and the first-page branch of setData remove only
     * indices 1 and above.
     */
    public List<BaseCard> list;
    public String hasMore;
    /**
     * Paging cursor: the id of the last item when the latest page came back full, otherwise null,
     * meaning no further page.
     */
    String afterId;
    /**
     * Supplied by the host and attached to the header's post, reply and edit views.
     */
    private View.OnClickListener onClickListener;

    MyProfileAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        this.onClickListener = onClickListener;
        list = new ArrayList<>();
    }

    /**
     * Appends the header card rather than placing it at index 0, so it must be the first card
     * added, and each call adds another header card.
     */
    void setHeader(SessionResponse response) {
        this.response = response;
        list.add(new MyProfileHeadCard(DisplayMetricsTools.dp2px(10)));
        notifyItemChanged(0);
    }

    /**
     * Reloads the stored user and rebinds row 0 only; the card list is not changed.
     */
    void requestHeaderRefresh() {
        response = PreferencesStore.getInstance().getUserInfo();
        notifyItemChanged(0);
    }

    /**
     * Removes from the end down to index 1, so the header survives and no index shifts during the
     * loop; for example, size 5 removes 4, 3, 2, 1.
     */
    public void clear() {
        for (int i = list.size() - 1; i > 0; i--) {
            list.remove(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Loads one page of topics; the request's "size" parameter must be a numeric string, because
     * Integer.valueOf throws NumberFormatException on null or non-numeric text.
     */
    public void setData(TopicsResponse response) {
        date = response.headers.getDate("Date");
        hasMore = response.meta.more;
        afterId = response.baseRequest.getParams().get("after");
        // A request without "after" is a first page or a refresh, so the old rows after the header
        // are dropped and each removal is notified.
        if (afterId == null) {
            for (int i = list.size() - 1; i > 0; i--) {
                list.remove(i);
                notifyItemRemoved(i);
            }
        }

        //新数据
        if (response.topics.size() == Integer.valueOf(response.baseRequest.getParams().get("size"))) {
            afterId = response.topics.get(response.topics.size() - 1).id;
        } else {
            afterId = null;
        }

        for (Topic topic : response.topics) {
            list.add(new TopicCard(topic));
            list.add(new SliderCard(DisplayMetricsTools.dp2px(8), R.color.activity_bg));
            // Each topic adds two rows, so the inserted range starts at size minus 2. Starting
            // from the header alone, the first topic takes rows 1 and 2 and the second takes rows
            // 3 and 4.
            this.notifyItemRangeInserted(list.size() - 2, 2);
        }
    }

    /**
     * Same paging and replace-or-append rules as the topic overload, but each reply becomes a
     * MyProfileReplyCard followed by a divider card.
     */
    public void setData(RepliesResponse response) {
        date = response.headers.getDate("Date");
        hasMore = response.meta.more;
        afterId = response.baseRequest.getParams().get("after");
        if (afterId == null) {
            for (int i = list.size() - 1; i > 0; i--) {
                list.remove(i);
                notifyItemRemoved(i);
            }
        }

        //新数据
        if (response.replies.size() == Integer.valueOf(response.baseRequest.getParams().get("size"))) {
            afterId = response.replies.get(response.replies.size() - 1).id;
        } else {
            afterId = null;
        }

        for (Replies replies : response.replies) {
            list.add(new MyProfileReplyCard(replies));
            list.add(new SliderCard(DisplayMetricsTools.dp2px(8), R.color.activity_bg));
            this.notifyItemRangeInserted(list.size() - 2, 2);
        }
    }

    /**
     * Maps view types to holders: 1 topic, 30 header, 31 reply, 100 divider, -1 footer. Any other
     * type returns null.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 1:
                TopicViewHolder viewHolder = new TopicViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.topic_viewholder, parent, false));
                // The topic layout's own break view is hidden; spacing between topics comes from
                // the divider cards that setData inserts.
                viewHolder.view_break.setVisibility(View.GONE);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is made once per holder and reads the card from the view
                        // tag that binding sets, so it always opens the card the holder currently
                        // shows.
                        TopicCard card = (TopicCard) view.getTag(R.id.icc_rv_click_id);
                        Intent intent = new Intent();
                        intent.setClass(context, TopicDetailActivity.class);
                        // TopicDetailActivity receives the board name as toolbar title, plus the
                        // topic id and board id.
                        intent.putExtra("intent_toolbar_titile", card.topic.board.name);
                        intent.putExtra("intent_topic_id", card.topic.id);
                        intent.putExtra("intent_board_id", card.topic.board.id);
                        context.startActivity(intent);
                    }
                });
                holder = viewHolder;
                break;
            case 30:
                holder = new MyProfileHeadViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.my_profile_header_viewholder, parent, false));
                break;
            case 31:
                holder = new MyProfileReplyViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.my_profile_reply_viewholder, parent, false));
                break;
            case 100:
                holder = new SliderViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.slider_viewholder, parent, false));
                break;
            case -1:
                holder = new FooterViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.item_footer, parent, false));
                break;
            default:
                holder = null;
        }
        return holder;
    }

    /**
     * Applies the shared divider settings first, then fills the views that belong to the holder's
     * type, and finally handles the footer.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        //通用
        if (holder.slider != null) {
            // A card dividerHeight of 0 hides the holder's divider; otherwise the divider takes
            // the card's height in pixels and its colour.
            if (list.get(position).dividerHeight == 0) {
                holder.slider.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams lp = holder.slider.getLayoutParams();
                lp.height = list.get(position).dividerHeight;
                holder.slider.setLayoutParams(lp);
                holder.slider.setBackgroundColor(list.get(position).dividerColor);
                holder.slider.setVisibility(View.VISIBLE);
            }
        }

        if (holder.sliderTop != null) {
            if (list.get(position).dividerHeight == 0) {
                holder.sliderTop.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams lp = holder.sliderTop.getLayoutParams();
                lp.height = list.get(position).dividerHeight;
                holder.sliderTop.setLayoutParams(lp);
                holder.sliderTop.setBackgroundColor(list.get(position).dividerColor);
                holder.sliderTop.setVisibility(View.VISIBLE);
            }
        }

        // Post and reply each carry the other view as a tag, so the shared click listener can
        // reach the opposite tab from either one.
        if (holder instanceof MyProfileHeadViewHolder) {

            ((MyProfileHeadViewHolder) holder).post.setOnClickListener(onClickListener);
            ((MyProfileHeadViewHolder) holder).post.setTag(R.id.icc_tag_my_profile_directly, ((MyProfileHeadViewHolder) holder).reply);
            ((MyProfileHeadViewHolder) holder).reply.setOnClickListener(onClickListener);
            ((MyProfileHeadViewHolder) holder).reply.setTag(R.id.icc_tag_my_profile_directly, ((MyProfileHeadViewHolder) holder).post);
            ((MyProfileHeadViewHolder) holder).avatar.setImageURI(response.avatar.url);
            ((MyProfileHeadViewHolder) holder).name.setText(response.username);
            ((MyProfileHeadViewHolder) holder).level.setText(String.valueOf(response.level_string));
            ((MyProfileHeadViewHolder) holder).tag.setText(response.bio);
            ((MyProfileHeadViewHolder) holder).edit.setOnClickListener(onClickListener);
            // The edit button reads "edit" when the header shows the logged-in user and "message"
            // for anyone else.
            if (response.id.equals(PreferencesStore.getInstance().getUserInfo().id)) {
                ((MyProfileHeadViewHolder) holder).edit.setText(MainApplication.getApp().getString(R.string.edit));
            } else {
                ((MyProfileHeadViewHolder) holder).edit.setText(MainApplication.getApp().getString(R.string.message));
            }

        } else if (holder instanceof MyProfileReplyViewHolder) {

            // The card is captured as final so the click listener opens ReviewReplyActivity for
            // this reply, marked with the "reply" source extra; the content gets a link-aware
            // touch listener.
            final MyProfileReplyCard card = (MyProfileReplyCard) list.get(position);
            ((MyProfileReplyViewHolder) holder).title.setText(card.replies.topic.title);
            ((MyProfileReplyViewHolder) holder).content.setOnTouchListener(MyLinkMovementMethod.getInstance());
            ((MyProfileReplyViewHolder) holder).content.setText(StringUtils.textFormat(card.replies.body));
            ((MyProfileReplyViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(context, ReviewReplyActivity.class);
                    intent.putExtra("intent_replie_id", card.replies.id);
                    intent.putExtra("intent_from_noti", "reply");
                    context.startActivity(intent);
                }
            });

        } else if (holder instanceof SliderViewHolder) {
            // A divider row takes its height and colour from its card at every bind, because
            // recycled holders may have shown another divider.
            ViewGroup.LayoutParams lp = ((SliderViewHolder) holder).sliderView.getLayoutParams();
            lp.height = list.get(position).dividerHeight;
            ((SliderViewHolder) holder).sliderView.setBackgroundColor(list.get(position).dividerColor);
            ((SliderViewHolder) holder).sliderView.setLayoutParams(lp);
        } else if (holder instanceof TopicViewHolder) {
            // The topic's ts is parsed as a Double and converted by SystemUtils.getTime, then
            // compared against the server date to produce the relative time text.
            final TopicCard card = (TopicCard) list.get(position);
            ((TopicViewHolder) holder).time.setText(StringUtils.compTime(date, SystemUtils.getTime(Double.valueOf(card.topic.ts))));
            ((TopicViewHolder) holder).title.setText(card.topic.title);
            ((TopicViewHolder) holder).author.setText(card.topic.user.username);
            ((TopicViewHolder) holder).board.setText(card.topic.board.name);
            ((TopicViewHolder) holder).comment.setText(String.format(MainApplication.getApp().getString(R.string.num_comment), card.topic.replies_count));
            // The image is hidden when there is no attachment, so a recycled holder does not keep
            // the previous topic's picture.
            if (!StringUtils.isEmpty(card.topic.attachment_url)) {
                ((TopicViewHolder) holder).img.setImageURI(card.topic.attachment_url);
                ((TopicViewHolder) holder).img.setVisibility(View.VISIBLE);
            } else {
                ((TopicViewHolder) holder).img.setVisibility(View.GONE);
            }
            // This tag is what the click listener from onCreateViewHolder reads.
            holder.itemView.setTag(R.id.icc_rv_click_id, card);
        }

        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // A status other than the two constants leaves the footer untouched.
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

    //视图类型
    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer. For example, with 5 cards the count is 6, so
        // position 5 gives -1 and position 2 gives list.get(2).type.
        return position + 1 == getItemCount() ? -1 : list.get(position).type;
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {

    }

    //计数
    @Override
    public int getItemCount() {
        // One row more than the card list, for the footer.
        return list.size() + 1;
    }

    //刷新状态
    public void updateLoadStatus(int status) {
        // Rebinds every row, not just the footer.
        this.status = status;
        notifyDataSetChanged();
    }

}

/*
 * Feeds a RecyclerView with notification rows plus one trailing footer. getItemCount adds one to
 * the list, and view type -1 marks the footer. setData merges pages and records the paging state
 * (after_id, hasMore) and the server time used for relative timestamps; updateLoadStatus toggles
 * the footer spinner. Each bound row builds its text from reason and notifiers, and its click or
 * long press runs open or delete.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
import com.calmevel.haidongnbaspace.network.response.NotificationResponse;
import com.calmevel.haidongnbaspace.network.response.model.Notification;
import com.calmevel.haidongnbaspace.network.response.model.User;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.NotificationUtils;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.SystemUtils;
import com.calmevel.haidongnbaspace.views.MyTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Notification rows followed by a footer. A row tells who did what by its reason; a tap opens the
 * topic or reply it is about, a long press deletes it.
 */
public class NotificationAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * The footer spinner shows only for this status; every other value hides it.
     */
    public static final int LOAD_MORE = 0;
    public List<Notification> list = new ArrayList<>();
    /**
     * Copied from the response meta on each page; this adapter only stores it.
     */
    public String hasMore;
    /** The id of the last notification shown, from which the next page goes on. */
    public String after_id;
    private Activity activity;
    /**
     * Server time of the latest page; null until setData has run.
     */
    private Date date;
    /**
     * Starts at a value other than LOAD_MORE, so the footer spinner is hidden until
     * updateLoadStatus(LOAD_MORE).
     */
    private int status = 3;

    public NotificationAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * An answer to a request without "after" is the first page and replaces the list; later pages
     * are appended.
     */
    public void setData(NotificationResponse response) {
        if (response.baseRequest.getParams().get("after") == null) {
            list.clear();
        }
        list.addAll(response.notifications);
        // Taken from the merged list, not the page: an empty later page keeps the previous last
        // id, and an empty first page gives null.
        after_id = list.isEmpty() ? null : list.get(list.size() - 1).id;
        hasMore = response.meta.more;
        // Relative times are measured against the server's Date header.
        date = response.headers.getDate("Date");
        notifyDataSetChanged();
    }

    public void updateLoadStatus(int status) {
        this.status = status;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 comes from getItemViewType for the last position only.
        if (viewType == -1) {
            return new FooterViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.item_footer, parent, false));
        }
        return new NotificationViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).progress.setVisibility(status == LOAD_MORE ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        final Notification notification = list.get(position);
        NotificationViewHolder h = (NotificationViewHolder) holder;
        StringBuilder names = new StringBuilder();
        for (User user : notification.notifiers) {
            // No separator goes before the first name: notifiers A and B give "A、B".
            names.append(names.length() == 0 ? "" : "、").append(user.username);
        }
        // The reason picks a format string whose placeholder receives the joined names.
        h.title.setText(String.format(activity.getString(reasonText(notification.reason)), names));
        String content = "";
        // A reply body wins over a topic title; with neither, the content is empty.
        if (notification.content.reply != null) {
            content = notification.content.reply.body;
        } else if (notification.content.topic != null) {
            content = notification.content.topic.title;
        }
        h.content.setText(content);
        // ts is parsed as a number, turned into a time by SystemUtils.getTime, and compared with
        // the server Date kept by setData.
        h.time.setText(StringUtils.compTime(date, SystemUtils.getTime(Double.valueOf(notification.ts))));
        // Listeners are set on every bind, so a recycled holder always acts on its current
        // notification.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(notification);
            }
        });
        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                delete(notification);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer; an empty list still shows the footer row.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 notifications, positions 0–2 get type 1 and position 3 gets -1.
        return position == list.size() ? -1 : 1;
    }

    private static int reasonText(String reason) {
        // Any reason not listed, including new server values, gets the generic noti_other text.
        switch (reason) {
            case Constants.NOTIFICATION_TOPIC_REPLY:
                return R.string.noti_topic_replied;
            case Constants.NOTIFICATION_REPLY_REPLY:
                return R.string.noti_reply_replied;
            case Constants.NOTIFICATION_TOPIC_FAVORITED:
                return R.string.noti_topic_favorited;
            case Constants.NOTIFICATION_TOPIC_REACTION:
                return R.string.noti_topic_reacted;
            case Constants.NOTIFICATION_TOPIC_MENTION:
                return R.string.noti_mentioned_in_topic;
            case Constants.NOTIFICATION_REPLY_MENTION:
                return R.string.noti_mentioned_in_reply;
            case Constants.NOTIFICATION_TOPIC_DELETED:
                return R.string.noti_topic_deleted;
            case Constants.NOTIFICATION_TOPIC_MOVED:
                return R.string.noti_topic_moved;
            case Constants.NOTIFICATION_REPLY_DELETE:
                return R.string.noti_reply_deleted;
            case Constants.NOTIFICATION_USER_BANNED:
                return R.string.noti_user_banned;
            default:
                return R.string.noti_other;
        }
    }

    /**
     * A reply opens in context, a topic opens in full; deletions and bans have nothing to open.
     */
    private void open(Notification notification) {
        String reason = notification.reason;
        // These reasons point at something removed or at a ban, so a tap does nothing.
        if (reason.equals(Constants.NOTIFICATION_TOPIC_DELETED) || reason.equals(Constants.NOTIFICATION_REPLY_DELETE)
                || reason.equals(Constants.NOTIFICATION_USER_BANNED)) {
            return;
        }
        Intent intent = new Intent();
        // Only the exact type "Reply" goes to the reply screen; any other type, null included, is
        // opened as a topic.
        if ("Reply".equals(notification.notifiable_type)) {
            intent.setClass(activity, ReviewReplyActivity.class);
            intent.putExtra(Constants.INTENT_REPLIE_ID, notification.notifiable_id);
            // The reason travels along under INTENT_FROM_NOTI.
            intent.putExtra(Constants.INTENT_FROM_NOTI, reason);
        } else {
            // The topic screen takes its board from the loaded topic.
            intent.setClass(activity, TopicDetailActivity.class);
            intent.putExtra(Constants.INTENT_TOPIC_ID, notification.notifiable_id);
        }
        activity.startActivity(intent);
    }

    private void delete(final Notification notification) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_notification)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed locally right after this call returns.
                        NotificationUtils.deleteNotification(notification.id);
                        // Looked up again instead of using the bound position, since the list may
                        // have been replaced while the dialog was open; a missing item is left
                        // alone.
                        int index = list.indexOf(notification);
                        if (index >= 0) {
                            list.remove(index);
                            // Only this row is removed and animated; the rows below, footer
                            // included, shift up.
                            notifyItemRemoved(index);
                        }
                    }
                })
                .setNegativeButton(R.string.back, null).show();
    }

    /**
     * Holds the three text views found once per inflated row.
     */
    static class NotificationViewHolder extends BaseViewHolder {
        MyTextView title;
        MyTextView content;
        MyTextView time;

        NotificationViewHolder(View itemView) {
            super(itemView);
            title = (MyTextView) itemView.findViewById(R.id.notification_item_title);
            content = (MyTextView) itemView.findViewById(R.id.notification_item_content);
            time = (MyTextView) itemView.findViewById(R.id.notification_item_time);
        }
    }
}

/*
 * Seeds ten favourite notices and one reply notice for the signed-in user, then hosts the message
 * tab's fragment and drives its notification list against the stub server. The test pages to the
 * end, opens the two kinds of targets, and lets a moderator's move arrive over the app's Faye link
 * to force a reload. It then deletes a row by long press and empties the next page on the server
 * to check the list keeps its rows. Last, a detached fragment must not start refreshing on a
 * new-notification event.
 */
package com.calmevel.haidongnbaspace.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.NotiComeEvent;
import com.calmevel.haidongnbaspace.model.home.ReviewReplyActivity;
import com.calmevel.haidongnbaspace.model.home.TopicDetailActivity;
import com.calmevel.haidongnbaspace.model.message.MessageFragment;
import com.calmevel.haidongnbaspace.model.message.NotificationAdapter;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;

import org.junit.Test;

import stubserver.Store;

public class NotificationTest extends MessagesTest {

    /** A reply to my topic shows; the list pages, opens targets, reloads on a moderator's move and deletes. */
    @Test
    public void notificationsPageOpenReloadAndDelete() throws Exception {
        Store.Account me = signIn("13800000002");
        Store.Account other = user(3);
        Store.Topic topic = server.store.topics.get("4");
        // Locked like the shared helpers, since the stub server's threads read and write the same
        // store.
        synchronized (server.store) {
            for (int i = 0; i < 10; i++) {
                server.store.addNotification(me.id, "topic_favorited", other.id, topic.id, null);
            }
            // The other user replies to my topic, as the topic screens' endpoint does.
            Store.Reply reply = server.store.addReply(topic, other.id, null, "说得好", server.store.now());
            server.store.addNotification(me.id, "topic_replied", other.id, topic.id, reply.id);
        }
        // The app must already be subscribed to my channel, or the push sent when the moderator
        // moves the topic later would not reach it.
        waitSubscribed(me);
        MessageFragment fragment = new MessageFragment();
        Host host = host(fragment);
        RecyclerView rv = (RecyclerView) host.findViewById(R.id.fragment_notification_rv);
        // Ten favourite notices plus one reply notice gives eleven rows.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        idle(100);
        // The reply was added last, so it is the newest and sits at row 0.
        assertEquals("篮球少年 回复了你的主题", text(rv, 0, R.id.notification_item_title));

        rv.smoothScrollToPosition(10);
        // Moves the clock on so the smooth scroll finishes and the end of the list is reached.
        idle(2000);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollToPosition(0);
        idle(100);

        // Row 0 is the reply notice, which opens the reply screen and says where it came from; row
        // 1 is a favourite notice, which opens the topic itself.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent reply = shadowOf(host).getNextStartedActivity();
        assertEquals(ReviewReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("topic_replied", reply.getStringExtra("intent_from_noti"));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(topic.id, open.getStringExtra("intent_topic_id"));

        // A moderator moves my topic.
        call(user(1), "POST", "topics/move", "topic_id", topic.id, "board_id", "b2");
        // The move adds a twelfth notice on the server; the list reloads and shows that notice
        // first.
        waitFor(() -> rv.getAdapter().getItemCount() == 11 && "你的主题被移动了".equals(text(rv, 0, R.id.notification_item_title)));

        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirm();
        // Twelve stored notices less the deleted move notice leaves eleven, which shows the delete
        // reached the server.
        waitFor(() -> server.store.notifications.size() == 11);
        idle(100);
        assertFalse(text(rv, 0, R.id.notification_item_title).contains("移动"));

        // The older ones are deleted elsewhere, so the next page comes back empty: the list stays.
        int last = Integer.parseInt(((NotificationAdapter) rv.getAdapter()).after_id);
        synchronized (server.store) {
            server.store.notifications.values().removeIf(n -> Integer.parseInt(n.id) < last);
        }
        rv.smoothScrollToPosition(9);
        idle(2000);
        // Gives the page request time to come back, and then one more pass of the wait helper to
        // handle it.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, rv.getVisibility());
        // An empty page must not clear the list: the ten rows left after the delete stay shown.
        assertEquals(10, rv.getAdapter().getItemCount());

        // A removed notification list no longer reloads.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) host.findViewById(R.id.fragment_notification_sr);
        host.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        EventBus.getDefault().post(new NotiComeEvent());
        assertFalse(refresh.isRefreshing());
    }
}

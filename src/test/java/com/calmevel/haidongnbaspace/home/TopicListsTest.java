/*
 * Checks the three topic pages inside the home tab's pager: popular, newest and last replied, each
 * loaded from the stub server. list launches HomeActivity and waits until the requested page has a
 * view and more than one row. title idles the main looper briefly and reads a row's title. Tests
 * change the store under its lock, then trigger a reload through the pull listener or
 * PublishTopicSuccessEvent.
 */
package com.calmevel.haidongnbaspace.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.haidongnbaspace.AppTest;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.HomeActivity;
import com.calmevel.haidongnbaspace.model.boards.PublishTopicSuccessEvent;
import com.calmevel.haidongnbaspace.model.home.HomeFragment;
import com.calmevel.haidongnbaspace.model.home.NewFragment;
import com.calmevel.haidongnbaspace.model.home.RecommendFragment;
import com.calmevel.haidongnbaspace.model.home.ReplyFragment;
import com.calmevel.haidongnbaspace.model.home.TopicDetailActivity;
import com.calmevel.haidongnbaspace.model.viewholder.TopicViewHolder;
import com.calmevel.haidongnbaspace.network.response.TopicDetailResponse;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubserver.Store;

public class TopicListsTest extends AppTest {

    /**
     * Set by list, and used by the tests for later lookups.
     */
    private HomeActivity activity;

    /** Popular topics (most replies first), the next page on scrolling to the end, a tap opens the topic. */
    @Test
    public void popularPagesOnScrollAndOpensTopic() throws Exception {
        RecyclerView rv = list(RecommendFragment.class);
        assertEquals("老将的最后一个赛季", title(rv, 0));
        assertEquals(11, rv.getAdapter().getItemCount());
        // Scrolling far past the end asks for the next page. Idling 3 seconds lets the smooth
        // scroll finish, and the row count must then rise from 11 to 15.
        rv.smoothScrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> rv.getAdapter().getItemCount() == 15);
        // scrolling down hid the floating button
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        // Scrolls back to the top so row 0 has a bound view holder before it is clicked.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Besides the topic id, the intent carries the board id and the toolbar title.
        assertEquals("b3", intent.getStringExtra("intent_board_id"));
        assertEquals("球星话题", intent.getStringExtra("intent_toolbar_titile"));
        assertEquals("老将的最后一个赛季", server.store.topics.get(intent.getStringExtra("intent_topic_id")).title);
    }

    /** The newest page, reached by its tab; pull to refresh shows a new topic. */
    @Test
    public void newestByTabAndRefresh() throws Exception {
        RecyclerView rv = list(NewFragment.class);
        activity.findViewById(R.id.tab_slider_new).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.tab_slider_view_page)).getCurrentItem());
        assertEquals("欢迎来到论坛", title(rv, 0));
        // The store is shared with the server's thread, so it is changed while holding its lock.
        synchronized (server.store) {
            server.store.addTopic("b1", "2", "刚刚发布的主题", "正文", server.store.now());
        }
        SwipeRefreshLayout sr = (SwipeRefreshLayout) rv.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) get(sr, "mListener")).onRefresh();
        waitFor(() -> "刚刚发布的主题".equals(title(rv, 0)));
    }

    /** The latest-replied page, reached by swiping; a published topic (PublishTopicSuccessEvent) reloads it. */
    @Test
    public void lastRepliedBySwipeReloadsOnPublish() throws Exception {
        RecyclerView rv = list(ReplyFragment.class);
        ((ViewPager) activity.findViewById(R.id.tab_slider_view_page)).setCurrentItem(2);
        assertEquals("新秀表现排名", title(rv, 1));
        synchronized (server.store) {
            // A reply to the first topic in the store's iteration order moves that topic to the
            // top of the last-replied list.
            Store.Topic oldest = server.store.topics.values().iterator().next();
            server.store.addReply(oldest, "3", null, "顶", server.store.now());
        }
        // An empty TopicDetailResponse is enough, because the page reloads on receiving the event.
        EventBus.getDefault().post(new PublishTopicSuccessEvent(new TopicDetailResponse()));
        waitFor(() -> "今晚的比赛大家怎么看".equals(title(rv, 0)));
    }

    /** Launches home and waits for the page's first topics. */
    private RecyclerView list(Class<?> page) throws Exception {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A one-slot array lets the lambda hand back the list it found, since captured locals must
        // be effectively final.
        RecyclerView[] rv = new RecyclerView[1];
        // The whole lookup is retried because the child fragments and their views appear
        // asynchronously.
        waitFor(() -> {
            Fragment home = activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f.getClass() == page && f.getView() != null) {
                    rv[0] = (RecyclerView) f.getView().findViewById(R.id.rv_recommend);
                }
            }
            return rv[0] != null && rv[0].getAdapter().getItemCount() > 1;
        });
        return rv[0];
    }

    private static String title(RecyclerView rv, int position) {
        // 100 ms of main-looper time lets pending binds and layout finish before the holder is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TopicViewHolder) rv.findViewHolderForAdapterPosition(position)).title.getText().toString();
    }
}

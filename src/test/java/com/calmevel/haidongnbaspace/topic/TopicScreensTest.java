/*
 * Drives the topic detail screen and the screens it opens against the stub server's store,
 * checking outcomes both in the views and directly in the store. Opening a screen waits until its
 * reply adapter has its first page, and for the detail screen also until the title is filled.
 * Helpers reach the toolbar menu, type and send a reply, and search a view tree for a given text.
 * The tests cover reply paging, a reply with a mention and a nested reply, the single-reply review
 * screen, reaction toggling, owner and moderator menu actions, link and image taps, and a reply to
 * a closed topic.
 */
package com.calmevel.haidongnbaspace.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.AppTest;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.boards.PublishBoardContentActivity;
import com.calmevel.haidongnbaspace.model.home.AtChooseActivity;
import com.calmevel.haidongnbaspace.model.home.MoveTopicActivity;
import com.calmevel.haidongnbaspace.model.home.ReplyAdapter;
import com.calmevel.haidongnbaspace.model.home.ReviewReplyActivity;
import com.calmevel.haidongnbaspace.model.home.TopicDeleteEvent;
import com.calmevel.haidongnbaspace.model.home.TopicDetailActivity;
import com.calmevel.haidongnbaspace.model.home.TopicLoadImageActivity;
import com.calmevel.haidongnbaspace.model.home.WebViewActivity;
import com.calmevel.haidongnbaspace.network.response.model.Replies;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import stubserver.Store;

/**
 * The topic screens against the stub server: reading, replying, reactions, the menu, images and
 * links.
 */
public class TopicScreensTest extends AppTest {
    /**
     * Linear search by exact title; it returns null when nothing matches, and with duplicate
     * titles it returns whichever the map yields first.
     */
    private Store.Topic topic(String title) {
        for (Store.Topic t : server.store.topics.values()) {
            if (t.title.equals(title)) {
                return t;
            }
        }
        return null;
    }

    private <T extends TopicDetailActivity> T open(Class<T> cls, String extra, String id) throws Exception {
        final T activity = Robolectric.buildActivity(cls, new Intent().putExtra(extra, id)).setup().get();
        // The first page has arrived once replies are listed or hasMore is set, which also covers
        // a topic with no replies.
        waitFor(() -> adapter(activity).list.size() > 0 || adapter(activity).hasMore != null);
        return activity;
    }

    private TopicDetailActivity open(Store.Topic t) throws Exception {
        final TopicDetailActivity activity = open(TopicDetailActivity.class, Constants.INTENT_TOPIC_ID, t.id);
        // The replies condition alone does not show that the topic header has been filled, so the
        // title text is awaited too.
        waitFor(() -> activity.<TextView>findViewById(R.id.topic_detail_title).getText().length() > 0);
        return activity;
    }

    private static ReplyAdapter adapter(TopicDetailActivity activity) {
        return (ReplyAdapter) activity.<RecyclerView>findViewById(R.id.rv_replies).getAdapter();
    }

    private static Menu menu(TopicDetailActivity activity) {
        return activity.<android.support.v7.widget.Toolbar>findViewById(R.id.toolbar).getMenu();
    }

    private static boolean visible(TopicDetailActivity activity, int id) {
        // findItem returns null for an id that is missing from the menu, and this line then throws
        // a NullPointerException.
        return menu(activity).findItem(id).isVisible();
    }

    private static void send(TopicDetailActivity activity, String text) {
        // append keeps text already in the box; for example, "@篮球少年 " followed by "说得对" becomes
        // "@篮球少年 说得对".
        activity.<EditText>findViewById(R.id.et_reply).append(text);
        activity.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Searches only the adapter's top-level list for an exact body match, returning null when
     * there is none.
     */
    private static Replies byBody(ReplyAdapter adapter, String body) {
        for (Replies r : adapter.list) {
            if (r.body.equals(body)) {
                return r;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        // Climbs from the view to the nearest ancestor with a click listener; it assumes such an
        // ancestor exists.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first TextView under root whose text is the given text. */
    private static TextView text(View root, String text) {
        // Searches depth first in child order and returns the first exact match, or null.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void topicOpensWithBodyAndRepliesPageIn() throws Exception {
        Store.Topic t;
        synchronized (server.store) {
            // One topic and 12 replies are added under the store's lock, each stamped with the
            // store's clock.
            t = server.store.addTopic("b1", "2", "十二楼的主题", "正文在这里", server.store.now());
            for (int i = 1; i <= 12; i++) {
                server.store.addReply(t, "3", null, "回复 " + i, server.store.now());
            }
        }
        TopicDetailActivity a = open(t);
        assertEquals("综合讨论", a.<android.support.v7.widget.Toolbar>findViewById(R.id.toolbar).getTitle());
        assertNotNull(text(a.findViewById(R.id.topic_detail_body), "正文在这里"));
        // The reply count is the full 12, not the 10 loaded, and this single open accounts for the
        // 1 view.
        assertEquals("1 浏览 · 12 回复", a.<TextView>findViewById(R.id.topic_detail_counts).getText().toString());
        // The first page holds 10 of the 12 replies.
        assertEquals(10, adapter(a).list.size());
        RecyclerView list = a.findViewById(R.id.rv_replies);
        // Scrolling to the last adapter item loads the next page, bringing the list to 12.
        list.scrollToPosition(adapter(a).getItemCount() - 1);
        waitFor(() -> adapter(a).list.size() == 12);
        assertEquals("回复 12", adapter(a).list.get(11).body);
    }

    @Test
    public void replyAndReplyToReplyWithMentionAppearAtOnceAndStay() throws Exception {
        signInWithRoles("13800000002");
        Store.Topic t = topic("季后赛第一轮预测");
        TopicDetailActivity a = open(t);

        a.findViewById(R.id.tv_at).performClick();
        Intent at = shadowOf(a).getNextStartedActivity();
        AtChooseActivity chooser = Robolectric.buildActivity(AtChooseActivity.class, at).setup().get();
        chooser.<EditText>findViewById(R.id.et_search_user).setText("篮球");
        // Searching 篮球 in the user chooser must list 篮球少年; tapping that name must write "@篮球少年 "
        // into the detail screen's reply box.
        waitFor(() -> text(chooser.findViewById(R.id.at_user_list), "篮球少年") != null);
        text(chooser.findViewById(R.id.at_user_list), "篮球少年").performClick();
        assertEquals("@篮球少年 ", a.<EditText>findViewById(R.id.et_reply).getText().toString());

        send(a, "说得对");
        waitFor(() -> byBody(adapter(a), "@篮球少年 说得对") != null);
        RecyclerView list = a.findViewById(R.id.rv_replies);
        list.scrollToPosition(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Adapter position 1 is scrolled into view and the looper idled so that its holder exists;
        // tapping it targets list entry 0, which then gets the nested reply.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        send(a, "楼中楼");
        waitFor(() -> adapter(a).list.get(0).replies.size() == 1);

        // A fresh screen reloads from the server, so both replies must have been stored and not
        // only shown.
        TopicDetailActivity again = open(t);
        assertNotNull(byBody(adapter(again), "@篮球少年 说得对"));
        assertEquals("楼中楼", adapter(again).list.get(0).replies.get(0).body);
        boolean mentioned = false;
        for (Store.Notification n : server.store.notifications.values()) {
            // The mentioned user, id 3, must have a mentioned_in_reply notification.
            mentioned |= n.reason.equals("mentioned_in_reply") && n.userId.equals("3");
        }
        assertTrue(mentioned);
    }

    @Test
    public void replyInContextIsAnswered() throws Exception {
        signInWithRoles("13800000003");
        Store.Topic t = topic("季后赛第一轮预测");
        // The topic's second top-level reply, opened in context below.
        final Store.Reply second = server.store.repliesOf(t.id, null).get(1);
        ReviewReplyActivity a = open(ReviewReplyActivity.class, Constants.INTENT_REPLIE_ID, second.id);
        assertEquals(3, adapter(a).list.size());
        assertNotNull(text(a.findViewById(R.id.rv_replies), "季后赛第一轮预测"));
        // The reply box's hint names the author of the reply being answered.
        assertEquals("回复 篮球少年", a.<EditText>findViewById(R.id.et_reply).getHint().toString());

        send(a, "补充一句");
        // The answer shows under second in the adapter, and the store records second as its
        // parent.
        waitFor(() -> adapter(a).find(second.id).replies.size() == 1);
        assertEquals(second.id, server.store.repliesOf(t.id, second.id).get(0).parentId);
    }

    @Test
    public void reactionTogglesAndCounts() throws Exception {
        signInWithRoles("13800000003");
        TopicDetailActivity a = open(topic("周末一起打球吗"));
        // Child 0 of the reactions bar is 👍; each tap toggles this user's reaction, so the count
        // goes 0, then 1, then back to 0.
        final TextView thumbsUp = (TextView) a.<LinearLayout>findViewById(R.id.topic_detail_reactions).getChildAt(0);
        assertEquals("👍 0", thumbsUp.getText().toString());
        thumbsUp.performClick();
        waitFor(() -> thumbsUp.getText().toString().equals("👍 1"));
        thumbsUp.performClick();
        waitFor(() -> thumbsUp.getText().toString().equals("👍 0"));
    }

    @Test
    public void ownerStarsSharesEditsAndDeletes() throws Exception {
        String me = signInWithRoles("13800000002").id;
        Store.Topic t = topic("今晚的比赛大家怎么看");
        final TopicDetailActivity a = open(t);
        // For this account, edit, delete and star are shown, while move, close and open are not.
        assertTrue(visible(a, R.id.action_edit) && visible(a, R.id.action_delete) && visible(a, R.id.action_starred));
        assertFalse(visible(a, R.id.action_move) || visible(a, R.id.action_close) || visible(a, R.id.action_open));

        menu(a).performIdentifierAction(R.id.action_starred, 0);
        // Starring swaps the visible item to unstar once the server answers; the store's
        // favoritedBy gains this user's id and later loses it.
        waitFor(() -> visible(a, R.id.action_unstarred));
        assertTrue(t.favoritedBy.contains(me));
        menu(a).performIdentifierAction(R.id.action_unstarred, 0);
        waitFor(() -> visible(a, R.id.action_starred));
        assertTrue(t.favoritedBy.isEmpty());

        menu(a).performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share goes through a chooser whose inner intent's text begins with the topic title.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith(t.title));

        menu(a).performIdentifierAction(R.id.action_edit, 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishBoardContentActivity.class.getName(), edit.getComponent().getClassName());
        final Activity editor = Robolectric.buildActivity(PublishBoardContentActivity.class, edit).setup().get();
        // As in the publish tests, the editor's response field must be set before the commit tap.
        waitFor(() -> get(editor, "response") != null);
        ((EditText) editor.findViewById(R.id.publish_title)).setText("今晚的比赛（改）");
        editor.findViewById(R.id.toolbar_commit).performClick();
        // The still-open detail screen shows the new title without being reopened.
        waitFor(() -> "今晚的比赛（改）".equals(((TextView) a.findViewById(R.id.topic_detail_title)).getText().toString()));

        final TopicDeleteEvent[] deleted = new TopicDeleteEvent[1];
        // A test subscription on the app's bus captures the deletion event.
        Subscription<TopicDeleteEvent> onDelete = new Subscription<TopicDeleteEvent>() {
            @Override
            public void handleMessage(TopicDeleteEvent event) {
                deleted[0] = event;
            }
        };
        EventBus.getDefault().register(onDelete);
        menu(a).performIdentifierAction(R.id.action_delete, 0);
        confirm();
        waitFor(() -> a.isFinishing());
        // The event carries the deleted topic, and the store no longer holds it.
        assertEquals(t.id, deleted[0].topic.id);
        assertFalse(server.store.topics.containsKey(t.id));
    }

    @Test
    public void moderatorMovesClosesAndOpensWhileOthersSeeNone() throws Exception {
        signInWithRoles("13800000001");
        Store.Topic t = topic("今晚的比赛大家怎么看");
        final TopicDetailActivity a = open(t);
        // For this account, edit is hidden, and open is hidden while the topic is open.
        assertFalse(visible(a, R.id.action_edit) || visible(a, R.id.action_open));
        menu(a).performIdentifierAction(R.id.action_close, 0);
        waitFor(() -> visible(a, R.id.action_open));
        assertTrue(t.closed);
        menu(a).performIdentifierAction(R.id.action_open, 0);
        // Reopening shows close and hides open again, and the store's closed flag follows each
        // step.
        waitFor(() -> visible(a, R.id.action_close) && !visible(a, R.id.action_open));
        assertFalse(t.closed);

        menu(a).performIdentifierAction(R.id.action_move, 0);
        MoveTopicActivity move = Robolectric.buildActivity(MoveTopicActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitFor(() -> text(move.findViewById(R.id.move_board_list), "比赛直播") != null);
        // The board name's text view may not be clickable itself, so the nearest clickable
        // ancestor is tapped; the store then moves the topic to b2.
        clickable(text(move.findViewById(R.id.move_board_list), "比赛直播")).performClick();
        waitFor(() -> t.boardId.equals("b2"));

        signInWithRoles("13800000003");
        TopicDetailActivity other = open(t);
        // An ordinary account sees none of the five management items.
        for (int id : new int[]{R.id.action_edit, R.id.action_delete, R.id.action_move, R.id.action_close, R.id.action_open}) {
            assertFalse(visible(other, id));
        }
    }

    @Test
    public void linkOpensInAppAndImageFullScreen() throws Exception {
        // Inline image bytes, stored on the server as p.png and referenced from the body.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        Store.Topic t;
        synchronized (server.store) {
            server.store.files.put("p.png", png);
            // The body's first line is a bare URL and its second a markdown image, rendered as
            // child 0 and child 1 of the body view.
            t = server.store.addTopic("b1", "2", "有图有链接", "http://example.com/page\n![](" + server.fileUrl("p.png") + ")", server.store.now());
        }
        TopicDetailActivity a = open(t);
        LinearLayout body = a.findViewById(R.id.topic_detail_body);
        final TextView link = (TextView) body.getChildAt(0);
        // Touch handling on the link needs the text's layout, which exists only after a later
        // pass.
        waitFor(() -> link.getLayout() != null);
        long now = SystemClock.uptimeMillis();
        // A down and up at (2, 2), near the start of the text, act as a tap on the URL.
        link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The in-app WebView loads exactly the URL written in the body.
        assertEquals("http://example.com/page", shadowOf(browser.<WebView>findViewById(R.id.web_view)).getLastLoadedUrl());

        body.getChildAt(1).performClick();
        Intent image = shadowOf(a).getNextStartedActivity();
        // Tapping the image passes its URL under INTENT_IMG_PATH, and the viewer must then show a
        // drawable.
        assertEquals(server.fileUrl("p.png"), image.getStringExtra(Constants.INTENT_IMG_PATH));
        final TopicLoadImageActivity viewer = Robolectric.buildActivity(TopicLoadImageActivity.class, image).setup().get();
        waitFor(() -> viewer.<ImageView>findViewById(R.id.iv_topic_image).getDrawable() != null);
    }

    @Test
    public void aReplyToAClosedTopicIsRefused() throws Exception {
        signInWithRoles("13800000003");
        Store.Topic t = topic("今晚的比赛大家怎么看");
        // The topic is closed in the store before the screen opens; the reply must then be met
        // with the closed-topic toast.
        t.closed = true;
        TopicDetailActivity a = open(t);
        send(a, "还能回复吗");
        waitFor(() -> "主题已关闭，不能回复".equals(ShadowToast.getTextOfLatestToast()));
    }
}

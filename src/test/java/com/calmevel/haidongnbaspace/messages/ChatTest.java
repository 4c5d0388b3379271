/*
 * Covers private letters against the stub server: the conversation list, paging older messages in
 * one conversation, and live delivery of text, image and video. Inherited helpers create users,
 * conversations and messages, sign in and open screens. Each test then waits for the row counts
 * the sync should reach. showSubscription records every NotifyShowEvent so that menu switches can
 * be checked in order.
 */
package com.calmevel.haidongnbaspace.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.message.ChatFragment;
import com.calmevel.haidongnbaspace.model.message.MessageFragment;
import com.calmevel.haidongnbaspace.model.message.NotifyShowEvent;
import com.calmevel.haidongnbaspace.model.message.PrivateLetterActivity;
import com.calmevel.haidongnbaspace.model.message.PrivateLetterImageActivity;
import com.calmevel.haidongnbaspace.model.message.PrivateLetterVideoActivity;
import com.calmevel.haidongnbaspace.network.response.model.Attachment;
import com.calmevel.haidongnbaspace.persistence.MessageDatabase;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyToolbar;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

public class ChatTest extends MessagesTest {

    /**
     * Fragment names from NotifyShowEvents, in posting order.
     */
    private final List<String> shown = new ArrayList<>();
    private final Subscription<NotifyShowEvent> showSubscription = new Subscription<NotifyShowEvent>() {
        @Override
        public void handleMessage(NotifyShowEvent event) {
            shown.add(event.fragmentName);
        }
    };

    /** The menus switch between notifications and private letters; a row shows the partner, time and preview. */
    @Test
    public void menusSwitchAndConversationListShows() throws Exception {
        Store.Account other = user(3);
        Store.Account me = signIn("13800000002");
        String channel = conversation(other, me);
        say(other, channel, "周末打球吗");
        // Registered before the menu taps so that both switches are recorded.
        EventBus.getDefault().register(showSubscription);
        ((MyToolbar) host(new MessageFragment()).findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_private_letter, 0);

        Host chat = host(new ChatFragment());
        RecyclerView rv = (RecyclerView) chat.findViewById(R.id.fragment_chat_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        idle(100);
        assertEquals("篮球少年", text(rv, 0, R.id.chat_item_name));
        // The message was just sent, so its time reads as just now.
        assertEquals("刚刚", text(rv, 0, R.id.chat_item_time));
        assertEquals("周末打球吗", text(rv, 0, R.id.chat_item_content));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click must open the letter screen for this conversation, passing it as
        // intent_pl_channel.
        assertEquals(channel, shadowOf(chat).getNextStartedActivity().getStringExtra("intent_pl_channel"));
        ((MyToolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        // The private-letter menu posts ChatFragment's name first, and the notification menu then
        // posts MessageFragment's.
        assertEquals(ChatFragment.class.getName(), shown.get(0));
        assertEquals(MessageFragment.class.getName(), shown.get(1));
    }

    /** A conversation opens on its stored messages; scrolling back reads older ones from the database, then the server. */
    @Test
    public void olderMessagesComeFromDatabaseThenServer() throws Exception {
        String channel = conversation(user(3), user(2));
        // Forty messages from user 3 are in the conversation before sign-in, which is more than
        // the first sync fetches.
        for (int i = 1; i <= 40; i++) {
            say(user(3), channel, "消息" + i);
        }
        signIn("13800000002");
        // The first sync stores the newest 30; the oldest of them (消息11) goes in last.
        String ts12 = server.store.messages.get(11).ts;
        // The query at message 12's timestamp returns one row once message 11 is stored. Because
        // message 11 is written last, the first sync is complete at that point.
        waitFor(() -> MessageDatabase.getAllMessage(channel, ts12).size() == 1);
        PrivateLetterActivity activity = open(channel, server.store.messages.get(39).ts);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.fragment_private_letter_rv);
        assertEquals(16, rv.getAdapter().getItemCount());
        // Dragged and let go at the end twice while the older page loads, the list adds it once.
        rv.scrollToPosition(15);
        idle(100);
        // Each round is a down, a 100 px drag held for a second, and an up. Two rounds while the
        // load runs must not add the older page twice.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 150, 0));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 150, 0));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 150, 0));
        }
        // The first scroll adds 15 rows from the database and the second adds 10 more from the
        // server.
        for (int expected : new int[]{31, 41}) {
            rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
            idle(1000);
            waitFor(() -> rv.getAdapter().getItemCount() == expected);
        }
        rv.scrollToPosition(39);
        idle(100);
        // The first message sitting at position 39 shows the list runs from newest to oldest.
        assertEquals("消息1", text(rv, 39, R.id.private_letter_text));
    }

    /** The other user's text, image and video arrive live and open; another chat's message stays out. */
    @Test
    public void textImageAndVideoArriveLive() throws Exception {
        Store.Account other = user(3);
        Store.Account me = signIn("13800000002");
        String channel = conversation(me, other);
        // A second conversation gets a message too, and it must never appear in this one.
        String elsewhere = conversation(user(1), me);
        waitSubscribed(me);
        PrivateLetterActivity activity = open(channel, null);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.fragment_private_letter_rv);
        // The picture and the video cover are placed in the stub object storage before the
        // messages that point at them.
        jpeg(ossObject("p1.jpg"));
        jpeg(ossObject("v1.jpg"));
        say(other, channel, "你好");
        say(user(1), elsewhere, "别的会话");
        call(other, "POST", "messages", "channel", channel, "media_type", "image", "key", "p1.jpg", "width", "64", "height", "48");
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        call(other, "POST", "messages", "channel", channel, "media_type", "video", "key", "v1.jpg", "width", "64", "height", "48");
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        idle(100);
        // The newest message is at position 0, so the video is row 0, the image row 1 and the text
        // row 2.
        assertEquals("你好", text(rv, 2, R.id.private_letter_text));
        // The image was downloaded into MESSAGE_SAVE_DIR, and the viewer gets that local path.
        assertTrue(new File(Constants.MESSAGE_SAVE_DIR, "p1.jpg").exists());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.private_letter_image).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateLetterImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(new File(Constants.MESSAGE_SAVE_DIR, "p1.jpg").getPath(), image.getStringExtra("intent_img_path"));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.private_letter_image).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateLetterVideoActivity.class.getName(), video.getComponent().getClassName());
        // The video screen gets the attachment itself, keyed by the cover image's name, rather
        // than a file path.
        assertEquals("v1.jpg", ((Attachment) video.getSerializableExtra("intent_video_attachment")).key);
    }
}

package com.calmevel.haidongnbaspace.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

public class ChatTest extends MessagesTest {

    private final List<String> shown = new ArrayList<>();
    private final Subscription<NotifyShowEvent> showSubscription = new Subscription<NotifyShowEvent>() {
        @Override
        public void handleMessage(NotifyShowEvent event) {
            shown.add(event.fragmentName);
        }
    };

    /** Job 17: the menus switch between notifications and private letters; a row shows the partner, time and preview. */
    @Test
    public void menusSwitchAndConversationListShows() throws Exception {
        Store.Account other = user(3);
        Store.Account me = signIn("13800000002");
        String channel = conversation(other, me);
        say(other, channel, "周末打球吗");
        EventBus.getDefault().register(showSubscription);
        ((MyToolbar) host(new MessageFragment()).findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_private_letter, 0);

        Host chat = host(new ChatFragment());
        RecyclerView rv = (RecyclerView) chat.findViewById(R.id.fragment_chat_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        idle(100);
        assertEquals("篮球少年", text(rv, 0, R.id.chat_item_name));
        assertEquals("刚刚", text(rv, 0, R.id.chat_item_time));
        assertEquals("周末打球吗", text(rv, 0, R.id.chat_item_content));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(channel, shadowOf(chat).getNextStartedActivity().getStringExtra("intent_pl_channel"));
        ((MyToolbar) chat.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_notification, 0);
        assertEquals(ChatFragment.class.getName(), shown.get(0));
        assertEquals(MessageFragment.class.getName(), shown.get(1));
    }

    /** Job 18: a conversation opens on its stored messages; scrolling back reads older ones from the database, then the server. */
    @Test
    public void olderMessagesComeFromDatabaseThenServer() throws Exception {
        String channel = conversation(user(3), user(2));
        for (int i = 1; i <= 40; i++) {
            say(user(3), channel, "消息" + i);
        }
        signIn("13800000002");
        // The first sync stores the newest 30; the oldest of them (消息11) goes in last.
        String ts12 = server.store.messages.get(11).ts;
        waitFor(() -> MessageDatabase.getAllMessage(channel, ts12).size() == 1);
        PrivateLetterActivity activity = open(channel, server.store.messages.get(39).ts);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.fragment_private_letter_rv);
        assertEquals(16, rv.getAdapter().getItemCount());
        for (int expected : new int[]{31, 41}) {
            rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
            idle(1000);
            waitFor(() -> rv.getAdapter().getItemCount() == expected);
        }
        rv.scrollToPosition(39);
        idle(100);
        assertEquals("消息1", text(rv, 39, R.id.private_letter_text));
    }

    /** Job 19: the other user's text, image and video arrive live and open; another chat's message stays out. */
    @Test
    public void textImageAndVideoArriveLive() throws Exception {
        Store.Account other = user(3);
        Store.Account me = signIn("13800000002");
        String channel = conversation(me, other);
        String elsewhere = conversation(user(1), me);
        waitSubscribed(me);
        PrivateLetterActivity activity = open(channel, null);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.fragment_private_letter_rv);
        jpeg(ossObject("p1.jpg"));
        jpeg(ossObject("v1.jpg"));
        say(other, channel, "你好");
        say(user(1), elsewhere, "别的会话");
        call(other, "POST", "messages", "channel", channel, "media_type", "image", "key", "p1.jpg", "width", "64", "height", "48");
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        call(other, "POST", "messages", "channel", channel, "media_type", "video", "key", "v1.jpg", "width", "64", "height", "48");
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        idle(100);
        assertEquals("你好", text(rv, 2, R.id.private_letter_text));
        assertTrue(new File(Constants.MESSAGE_SAVE_DIR, "p1.jpg").exists());
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.private_letter_image).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateLetterImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(new File(Constants.MESSAGE_SAVE_DIR, "p1.jpg").getPath(), image.getStringExtra("intent_img_path"));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.private_letter_image).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateLetterVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("v1.jpg", ((Attachment) video.getSerializableExtra("intent_video_attachment")).key);
    }

    /** Server rules: pages are newest first between after and before (both left out); a resend is kept once; only members read; unread counts. */
    @Test
    public void messagePagesResendMembershipAndUnread() throws Exception {
        Store.Account a = user(2), b = user(3);
        String channel = conversation(a, b);
        assertEquals(channel, conversation(b, a));
        for (int i = 1; i <= 5; i++) {
            say(a, channel, "m" + i);
        }
        assertEquals(say(a, channel, "m5").toString(), say(a, channel, "m5").toString());
        assertEquals(5, server.store.messages.size());
        JsonObject list = call(b, "GET", "conversations").getAsJsonArray("conversations").get(0).getAsJsonObject();
        assertEquals(5, list.get("unread_count").getAsInt());
        assertEquals("球迷小王", list.getAsJsonObject("partner").get("username").getAsString());

        JsonObject page = call(b, "GET", "messages", "channel", channel, "size", "2");
        assertEquals("[m5, m4]", texts(page));
        assertTrue(page.getAsJsonObject("meta").get("more").getAsBoolean());
        // Reading the newest page has read everything before it.
        assertEquals(0, call(b, "GET", "conversations").getAsJsonArray("conversations").get(0).getAsJsonObject().get("unread_count").getAsInt());
        page = call(b, "GET", "messages", "channel", channel, "before", server.store.messages.get(3).ts,
                "after", server.store.messages.get(0).ts, "size", "5");
        assertEquals("[m3, m2]", texts(page));
        assertEquals("false", page.getAsJsonObject("meta").get("more").getAsString());

        assertEquals("conversation_not_found", call(user(1), "GET", "messages", "channel", channel).get("code").getAsString());
        assertEquals("invalid_params", call(a, "POST", "messages", "channel", channel, "media_type", "image").get("code").getAsString());
    }

    private static String texts(JsonObject page) {
        List<String> texts = new ArrayList<>();
        for (JsonElement message : page.getAsJsonArray("messages")) {
            texts.add(message.getAsJsonObject().get("text").getAsString());
        }
        return texts.toString();
    }
}

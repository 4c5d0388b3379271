/*
 * Goes through a profile screen both as its owner and as a visitor. As owner, the list shows my
 * topics, switches to my replies, and opens the edit screen. On that screen a taken nickname
 * blocks the commit, and a free name, bio and cropped avatar are saved on the server and shown
 * back in the profile's header. As a visitor, the header button reads as a message button and
 * opens a chat whose channel now exists on the server.
 */
package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.message.PrivateLetterActivity;
import com.calmevel.haidongnbaspace.model.my.MyProfileActivity;
import com.calmevel.haidongnbaspace.model.my.MyProfileEditActivity;
import com.calmevel.haidongnbaspace.views.MyToolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class ProfileTest extends MyTabTest {

    /** My profile lists my topics and replies and edits name, bio and avatar; another's offers a message. */
    @Test
    public void profileListsEditsAndMessages() throws Exception {
        Store.Account me = signIn("13800000002");
        MyProfileActivity profile = start(MyProfileActivity.class, new Intent());
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.my_profile_rv);
        waitFor(() -> "室外场地用什么球".equals(text(list, 1, R.id.topic_title)));
        // Counted only after the first topic has appeared, so the list has fully loaded.
        assertEquals(16, list.getAdapter().getItemCount());
        // The header's reply tab swaps the list to my replies.
        click(list, R.id.my_profile_header_reply);
        waitFor(() -> "欢迎来到论坛".equals(text(list, 1, R.id.my_profile_reply_title)));
        assertEquals("同意楼主的看法 1", text(list, 1, R.id.my_profile_reply_content));

        click(list, R.id.my_profile_header_edit);
        // The edit screen is built from the intent the profile started, so it gets what the
        // profile passed on.
        MyProfileEditActivity edit = start(MyProfileEditActivity.class, started(profile));
        type(edit, R.id.my_profile_edit_nickname, "篮球少年");
        waitFor(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        MyToolbar toolbar = (MyToolbar) edit.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_commit, 0);
        // The commit is refused right away while the name check still marks the nickname as taken.
        assertEquals("昵称不可用，请修改后再提交", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.my_profile_edit_nickname, "小王二号");
        type(edit, R.id.my_profile_edit_info, "爱打球");
        // Puts a cropped image in the crop file and reports the crop result, as the crop screen
        // would.
        cropAvatar(edit);
        // Read through reflection: commit waits until the screen allows it, after the new name's
        // check and the avatar.
        waitFor(() -> (Boolean) get(edit, "allowCommit"));
        toolbar.getMenu().performIdentifierAction(R.id.action_commit, 0);
        waitFor(edit::isFinishing);
        assertEquals("小王二号", me.username);
        assertEquals("爱打球", me.bio);
        assertFalse(me.avatarUrl.isEmpty());
        // The profile still open behind the edit screen picks up the new name in its header.
        waitFor(() -> "小王二号".equals(text(list, 0, R.id.my_profile_header_name)));

        String other = server.store.accountByPhone("13800000003").id;
        MyProfileActivity theirs = start(MyProfileActivity.class, new Intent().putExtra("intent_user_id", other));
        RecyclerView their = (RecyclerView) theirs.findViewById(R.id.my_profile_rv);
        // On someone else's profile the edit button becomes the message button.
        waitFor(() -> "私信".equals(text(their, 0, R.id.my_profile_header_edit)));
        click(their, R.id.my_profile_header_edit);
        Intent chat = started(theirs);
        assertEquals(PrivateLetterActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("篮球少年", chat.getStringExtra("intent_pl_username"));
        // Opening the chat must create the conversation on the server first, so the channel passed
        // to the chat is already known there.
        assertTrue(server.store.conversations.containsKey(chat.getStringExtra("intent_pl_channel")));
    }

    /**
     * Clicks a view inside the header, which is the list's row at position 0.
     */
    private static void click(RecyclerView list, int id) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(id).performClick();
    }
}

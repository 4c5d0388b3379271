/*
 * Exercises topic publishing through PublishBoardContentActivity against the stub server and a
 * local object-storage directory reached through ossObject. Each test builds the editor from an
 * intent that names either a board or an existing topic, fills the title and the first body field,
 * and commits. The commit helper first waits for the activity's response field, then ticks the
 * main looper until the screen closes or a toast appears. Results are read from the server store
 * through topicsTitled, which pauses so that a duplicate publish arriving late is also counted.
 * The cases cover short text, a double tap, image upload failure and retry, video links, board
 * permissions, drafts and editing another user's topic.
 */
package com.calmevel.haidongnbaspace.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.AppTest;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.CameraAlbumHelper;
import com.calmevel.haidongnbaspace.model.boards.PublishBoardContentActivity;
import com.calmevel.haidongnbaspace.model.home.MoveTopicActivity;
import com.calmevel.haidongnbaspace.model.my.DraftsActivity;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaGson;
import com.calmevel.haidongnbaspace.network.response.TopicDetailResponse;
import com.calmevel.haidongnbaspace.persistence.TopicDatabase;
import com.calmevel.haidongnbaspace.persistence.TopicDraft;
import com.calmevel.haidongnbaspace.persistence.TopicDraftContent;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.Store;

public class PublishTest extends AppTest {
    /**
     * Runs the editor through its full create, start and resume setup with the given intent.
     */
    private static Activity editor(Intent intent) {
        return Robolectric.buildActivity(PublishBoardContentActivity.class, intent).setup().get();
    }

    /**
     * Intent for a new topic on board id, with name used as the toolbar title.
     */
    private static Intent board(String id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), PublishBoardContentActivity.class)
                .putExtra("intent_board_id", id).putExtra("intent_toolbar_titile", name);
    }

    /**
     * Sets the title and the body's child 0, which is the leading text block even after images
     * have been added below it.
     */
    private static void type(Activity a, String title, String body) {
        ((EditText) a.findViewById(R.id.publish_title)).setText(title);
        ((EditText) ((LinearLayout) a.findViewById(R.id.publish_content)).getChildAt(0)).setText(body);
    }

    /** Taps publish once the STS credentials are in, and waits for a result. */
    private static void commit(Activity a, boolean closes) throws Exception {
        waitFor(() -> get(a, "response") != null);
        // Toasts are cleared so that, on the failure path, the wait sees only a toast raised by
        // this tap.
        ShadowToast.reset();
        a.findViewById(R.id.toolbar_commit).performClick();
        // closes selects the outcome to wait for: the activity finishing on success, otherwise any
        // new toast.
        waitTicking(() -> closes ? a.isFinishing() : ShadowToast.getTextOfLatestToast() != null);
    }

    /** The server's topics with this title, a moment after the screen closed (a late repeat shows). */
    private List<Store.Topic> topicsTitled(String title) throws Exception {
        // The fixed pause gives a second, late publish request time to reach the server before
        // topics are counted.
        Thread.sleep(300);
        waitFor(() -> true);
        List<Store.Topic> found = new ArrayList<>();
        // Iteration holds the store's monitor, so it does not interleave with other code that
        // synchronizes on the store.
        synchronized (server.store) {
            for (Store.Topic t : server.store.topics.values()) {
                if (t.title.equals(title)) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    /** As waitFor, moving the clock on too, for delayed posts such as the upload checker. */
    private static void waitTicking(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll first advances the main looper by 10 ms, running posts due in that span,
            // so delayed callbacks fire while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.call();
        });
    }

    @Test
    public void chosenBoardOpensEditorAndTextTopicPublishesOnceAsNewest() throws Exception {
        signInWithRoles("13800000002");
        Activity chooser = Robolectric.buildActivity(MoveTopicActivity.class).setup().get();
        RecyclerView list = chooser.findViewById(R.id.move_board_list);
        // The row tapped is index 1, so the list must have at least two children; that row opens
        // board b2, 比赛直播.
        waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(1).performClick();
        Activity a = editor(shadowOf(chooser).getNextStartedActivity());
        assertEquals("比赛直播", ((TextView) a.findViewById(R.id.toolbar_board_title)).getText().toString());

        type(a, "短标题", "正文内容");
        a.findViewById(R.id.toolbar_commit).performClick();
        // 短标题 is too short, so this tap is refused with the input_text_less toast.
        assertEquals(a.getString(R.string.input_text_less), ShadowToast.getTextOfLatestToast());

        type(a, "今晚的比赛前瞻", "主队能赢吗");
        // A second tap before the answer publishes nothing more.
        waitFor(() -> get(a, "response") != null);
        // This tap, together with the one inside commit, both come before any answer, so exactly
        // one topic with this title must reach the server.
        a.findViewById(R.id.toolbar_commit).performClick();
        commit(a, true);
        List<Store.Topic> published = topicsTitled("今晚的比赛前瞻");
        assertEquals(1, published.size());
        assertEquals("b2", published.get(0).boardId);
        assertEquals("主队能赢吗", published.get(0).body);
        // ts is stored as a string and is compared as a number; the new topic's ts must be at
        // least every other topic's, making it the newest.
        for (Store.Topic t : server.store.topics.values()) {
            assertTrue(Double.parseDouble(published.get(0).ts) >= Double.parseDouble(t.ts));
        }
    }

    @Test
    public void twoAlbumImagesUploadAndBodyCarriesTheirUrls() throws Exception {
        signInWithRoles("13800000002");
        Activity a = editor(board("b1", "综合讨论"));
        // Each pass writes a 400 by 300 PNG to a temp file and delivers it as an album-pick
        // result.
        for (int i = 0; i < 2; i++) {
            File picked = File.createTempFile("album", ".png");
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picked);
            shadowOf(a).callOnActivityResult(CameraAlbumHelper.PHOTO_PICKED_WITH_DATA, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        LinearLayout body = a.findViewById(R.id.publish_content);
        // Five children, which the indices below rely on: images sit at 1 and 3, with text blocks
        // at 0, 2 and 4.
        waitFor(() -> body.getChildCount() == 5);
        type(a, "两张图片的帖子", "看图");
        ProgressBar progress = a.findViewById(R.id.pb_progress);
        // Progress starts at 0 and must reach 100 after the successful commit.
        assertEquals(0, progress.getProgress());
        // An upload that fails is told and publishes nothing; the next commit goes through.
        File blocked = ossObject("images/" + new File(((TopicDraftContent) body.getChildAt(3).getTag()).content).getName());
        // A directory placed at the second image's object path makes writing that object fail.
        assertTrue(blocked.mkdirs());
        commit(a, false);
        assertEquals(a.getString(R.string.error_internal), ShadowToast.getTextOfLatestToast());
        assertTrue(topicsTitled("两张图片的帖子").isEmpty());
        // Removing the directory lets the retry store both images.
        assertTrue(blocked.delete());
        commit(a, true);
        assertEquals(100, progress.getProgress());

        Store.Topic topic = topicsTitled("两张图片的帖子").get(0);
        // For each image child, the stored object must be non-empty, and the body must hold a
        // markdown image link to its URL under space/images/.
        for (int i : new int[]{1, 3}) {
            String name = new File(((TopicDraftContent) body.getChildAt(i).getTag()).content).getName();
            assertTrue(ossObject("images/" + name).length() > 0);
            assertTrue(topic.body.contains("![](http://space.oss-local.aliyuncs.com/space/images/" + name + ")"));
        }
        assertEquals("image", topic.attachmentType);
        assertTrue(topic.attachmentUrl.startsWith("http://space.oss-local.aliyuncs.com/space/images/"));
    }

    @Test
    public void videoLinkIsPublishedAsTyped() throws Exception {
        signInWithRoles("13800000003");
        Activity a = editor(board("b4", "装备交流"));
        a.findViewById(R.id.activity_publish_topic_select_video).performClick();
        // The select-video button opens a dialog holding the URL field, which is filled before the
        // dialog is confirmed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_video_url)).setText("https://v.example.com/dunk.mp4");
        confirm();
        type(a, "扣篮视频分享", "精彩");
        commit(a, true);
        Store.Topic topic = topicsTitled("扣篮视频分享").get(0);
        assertEquals("video", topic.attachmentType);
        assertEquals("https://v.example.com/dunk.mp4", topic.attachmentUrl);
        // The body is the typed text, a newline, and a [video](url) link carrying the URL exactly
        // as typed.
        assertEquals("精彩\n[video](https://v.example.com/dunk.mp4)", topic.body);
    }

    @Test
    public void boardWithoutCreateTopicIsRefusedByAppAndServer() throws Exception {
        signInWithRoles("13800000002");
        Activity a = editor(board("b5", "站务公告"));
        type(a, "我想发个公告", "内容");
        // Without a role for b5, the app itself refuses with no_premission_to_reply.
        commit(a, false);
        assertEquals(a.getString(R.string.no_premission_to_reply), ShadowToast.getTextOfLatestToast());
        // Roles out of date: the server still refuses.
        signInWithRoles("13800000002", "b5");
        // The second commit gets a different toast, error_no_create_topic, which comes from the
        // server's answer.
        commit(a, false);
        assertEquals(a.getString(R.string.error_no_create_topic), ShadowToast.getTextOfLatestToast());
        // Neither attempt left a topic behind.
        assertTrue(topicsTitled("我想发个公告").isEmpty());
    }

    @Test
    public void draftSavedOnCloseIsListedAndPublishingItRemovesIt() throws Exception {
        signInWithRoles("13800000002");
        Activity a = editor(board("b3", "球星话题"));
        type(a, "未写完的球星帖", "先存一下");
        // Closing with text asks whether to keep a draft; confirming saves it and finishes the
        // editor.
        a.findViewById(R.id.toolbar_close).performClick();
        confirm();
        assertTrue(a.isFinishing());

        Activity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.draft_list);
        // The list always has one child beyond the drafts, so one draft shows as two children and
        // none as one, as the last wait checks.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("未写完的球星帖", ((TextView) list.getChildAt(0).findViewById(R.id.draft_title)).getText().toString());
        // Stored in whole seconds, not rounded to a float's 128 s steps.
        assertEquals(System.currentTimeMillis() / 1000.0, Double.valueOf(TopicDatabase.getAllDraft().get(0).date), 5);
        list.getChildAt(0).performClick();
        Activity reopened = editor(shadowOf(drafts).getNextStartedActivity());
        assertEquals("先存一下", ((EditText) ((LinearLayout) reopened.findViewById(R.id.publish_content)).getChildAt(0)).getText().toString());
        // Closed at once, with no field focused, it is kept.
        assertNull(reopened.getCurrentFocus());
        // The unchanged draft is closed with confirmation and must survive, since it is opened
        // again just below.
        reopened.findViewById(R.id.toolbar_close).performClick();
        confirm();
        assertTrue(reopened.isFinishing());
        list.getChildAt(0).performClick();
        reopened = editor(shadowOf(drafts).getNextStartedActivity());
        // Publishing from a reopened draft must create one topic, empty the draft table and shrink
        // the list back to its single extra child.
        commit(reopened, true);
        assertEquals(1, topicsTitled("未写完的球星帖").size());
        assertTrue(TopicDatabase.getAllDraft().isEmpty());
        waitFor(() -> list.getChildCount() == 1);
    }

    @Test
    public void draftIsDeletedByLongPressAndNoDraftsShowsItsCue() throws Exception {
        signIn("13800000002");
        TopicDraft draft = new TopicDraft();
        draft.title = "要删掉的草稿";
        draft.contents = new ArrayList<>();
        // The draft is added straight to the database, bypassing the editor.
        TopicDatabase.addDraft(draft);
        // A screen that has been set up and destroyed must have taken its draft-update
        // subscription off the bus.
        assertFalse(onBus(Robolectric.buildActivity(DraftsActivity.class).setup().destroy().get(), "draftUpdateEventSubscription"));
        Activity drafts = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        RecyclerView list = drafts.findViewById(R.id.draft_list);
        waitFor(() -> list.getChildCount() == 2);
        // A long press followed by confirmation deletes the only draft.
        list.getChildAt(0).performLongClick();
        confirm();
        assertTrue(TopicDatabase.getAllDraft().isEmpty());
        // A fresh screen with no drafts shows the cue view.
        Activity empty = Robolectric.buildActivity(DraftsActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.cue).getVisibility());
    }

    @Test
    public void editOfOwnTopicUpdatesItAndOthersAreRefused() throws Exception {
        // The first stored topic is used; the assertions below require that account 13800000003
        // does not own it and account 13800000002 does.
        Store.Topic topic = server.store.topics.values().iterator().next();
        // The server's own JSON for the topic is parsed with KoalaGson into the response type the
        // editor takes as its edit extra.
        String json = new Gson().toJson(server.store.topicJson(topic, null));
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PublishBoardContentActivity.class)
                .putExtra("intent_topic_edit", KoalaGson.fromJson(TopicDetailResponse.class, json));
        signInWithRoles("13800000003");
        Activity other = editor(edit);
        ((EditText) other.findViewById(R.id.publish_title)).setText("别人的话题改一下");
        // The other user's commit is refused with error_no_update_topic, and the editor stays
        // open.
        commit(other, false);
        assertEquals(other.getString(R.string.error_no_update_topic), ShadowToast.getTextOfLatestToast());

        signInWithRoles("13800000002");
        Activity a = editor(edit);
        EditText body = (EditText) ((LinearLayout) a.findViewById(R.id.publish_content)).getChildAt(0);
        // The owner's editor starts with the stored body in its first field.
        assertEquals(topic.body, body.getText().toString());
        ((EditText) a.findViewById(R.id.publish_title)).setText("今晚的比赛（已更新）");
        commit(a, true);
        // After the commit, the store's topic object itself carries the new title.
        assertEquals("今晚的比赛（已更新）", topic.title);
    }
}

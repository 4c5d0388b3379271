/*
 * Checks three shared rules with the stub server. A request that gets no answer still reports back
 * on the main thread and ends the refresh. EventBus delivers a post made on a worker thread once,
 * on the main looper, even when the same subscription is registered twice. Reading drafts skips a
 * row whose stored JSON does not parse.
 */
package com.calmevel.haidongnbaspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.calmevel.haidongnbaspace.controller.FabShowEvent;
import com.calmevel.haidongnbaspace.model.home.MoveTopicActivity;
import com.calmevel.haidongnbaspace.persistence.DBOperate;
import com.calmevel.haidongnbaspace.persistence.TopicDatabase;
import com.calmevel.haidongnbaspace.persistence.TopicDraft;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the network layer, the event bus and stored JSON give every screen.
 */
public class InfraTest extends AppTest {

    @Test
    public void aRequestWithoutAnswerStillReachesItsListenerOnTheMainThread() throws Exception {
        MoveTopicActivity activity = Robolectric.buildActivity(MoveTopicActivity.class).setup().get();
        // With the server stopped before the refresh, the board-list request gets no answer, so
        // only the error path can run.
        server.stop();
        // the user pulls the board list down
        SwipeRefreshLayout refresh = activity.findViewById(R.id.fragment_board_sr);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) get(refresh, "mListener")).onRefresh();
        // The toast shows up asynchronously, so the test waits for it before reading its text. The
        // spinner must be off afterwards, which proves the failure path clears it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_internal), ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void eventsPostedOffTheMainThreadArriveOnItOncePerSubscription() throws Exception {
        final List<Looper> loopers = new ArrayList<>();
        Subscription<FabShowEvent> subscription = new Subscription<FabShowEvent>() {
            @Override
            public void handleMessage(FabShowEvent event) {
                loopers.add(Looper.myLooper());
            }
        };
        EventBus.getDefault().register(subscription);
        // The second register call must not double delivery, as the later size check of 1 proves.
        EventBus.getDefault().register(subscription);
        Thread worker = new Thread(() -> EventBus.getDefault().post(new FabShowEvent(true)));
        worker.start();
        // Joining the worker only means post has returned. Delivery on the main looper comes
        // later, hence the wait.
        worker.join();
        waitFor(() -> !loopers.isEmpty());
        assertEquals(1, loopers.size());
        assertSame(Looper.getMainLooper(), loopers.get(0));
        EventBus.getDefault().unregister(subscription);
        // After unregistering, a further post must add nothing, so the count stays at 1.
        EventBus.getDefault().post(new FabShowEvent(false));
        assertEquals(1, loopers.size());
    }

    @Test
    public void aStoredDraftThatDoesNotParseIsSkipped() {
        signIn("13800000002");
        TopicDraft draft = new TopicDraft();
        draft.title = "能读回的草稿";
        TopicDatabase.addDraft(draft);
        ContentValues broken = new ContentValues();
        broken.put(TopicDatabase.COLUMN_USER_ID, server.store.accountByPhone("13800000002").id);
        broken.put(TopicDatabase.COLUMN_CONTENT, "{not json");
        // The broken row goes in through DBOperate directly, bypassing addDraft, with the
        // signed-in user's id so that getAllDraft reads it along with the valid draft.
        DBOperate.getInstance().insert(TopicDatabase.TABLE_NAME, null, broken);
        List<TopicDraft> drafts = TopicDatabase.getAllDraft();
        assertEquals(1, drafts.size());
        assertEquals("能读回的草稿", drafts.get(0).title);
    }
}

/*
 * Shows one private chat in a RecyclerView and fills it from three sources: messages cached in the
 * local database, pages of older history from the server, and event-bus events for incoming
 * replies and the user's own sends. The channel, user name and last-read timestamp come from the
 * host activity's intent in onCreateView. The subscriptions are registered in onViewCreated and
 * removed in onDestroyView. Scrolling to the oldest end asks the local database first and falls
 * back to getHistoryMessage. The loading flag and the adapter's hasMore string keep a second page
 * load from starting while one runs.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseFragment;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.HistoryMessageRequest;
import com.calmevel.haidongnbaspace.network.response.PrivateMessageResponse;
import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;
import com.calmevel.haidongnbaspace.persistence.MessageDatabase;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.SystemUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;

import java.util.List;

public class PrivateLetterFragment extends BaseFragment {
    public PrivateLetterAdapter adapter;
    public RecyclerView rv;
    private LinearLayoutManager layoutManager;
    private String channel;
    private String userName;
    private String LastReadTs;
    private boolean isHasMore;
    /** True from the start of an older page's load until it is shown or the server answered. */
    private boolean loading;

    /**
     * When the list goes idle at its far end, this loads the next older page. Example: with 20
     * items and position 19 visible, 19 + 1 == 20, so a load starts; with only position 18
     * visible, nothing starts.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Dragging the list asks for the keyboard to close.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                EventBus.getDefault().post(new CloseKeyboardEvent());
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isHasMore) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (lastVisibleItem + 1 == layoutManager.getItemCount()) {
                    // The page load is re-armed only when the device is online, the adapter's flag
                    // is set at all, and no load is running. When offline, the flag keeps whatever
                    // value it already has.
                    if (SystemUtils.isNetworkAvailable(MainApplication.getApp()) && adapter.hasMore != null && !loading)
                        adapter.hasMore= "true";
                    if (adapter.hasMore != null && adapter.hasMore.equals("true")) {
                        // The flag goes to "false" and loading to true before the delayed work
                        // runs, so a second idle event inside those 250 ms fails both checks and
                        // starts nothing.
                        adapter.hasMore = "false";
                        loading = true;
                        adapter.updateLoadStatus(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Cached messages older than the adapter's beforeTs are used
                                // first. Only an empty result goes to the server, and in that case
                                // loading stays true until the server answers.
                                List<ConversationMessage> messages = MessageDatabase.getAllMessage(channel, adapter.beforeTs);
                                if (!messages.isEmpty()) {
                                    adapter.addMessage(messages);
                                    loading = false;
                                } else {
                                    getHistoryMessage(adapter.beforeTs);
                                }
                                // Status 3 is set after either branch, even while the server
                                // request is still open.
                                adapter.updateLoadStatus(3);
                            }
                        }, 250);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Any scroll report with dy of zero or more enables page loads; nothing here sets
            // isHasMore back to false.
            if (dy >= 0) {
                isHasMore = true;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_private_letter, container, false);
        rv = (RecyclerView) view.findViewById(R.id.fragment_private_letter_rv);
        layoutManager = new LinearLayoutManager(getContext());
        // With reverseLayout, position 0 is drawn at the bottom and higher positions above it, so
        // the oldest end checked by the scroll listener is the top.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        adapter = new PrivateLetterAdapter(getContext());
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        rv.addOnScrollListener(onScrollListener);
        rv.setItemAnimator(new DefaultItemAnimator());
        // The channel decides which bus events are shown and which cache rows and server history
        // are read.
        channel = getActivity().getIntent().getStringExtra("intent_pl_channel");
        userName = getActivity().getIntent().getStringExtra("intent_pl_username");
        LastReadTs = getActivity().getIntent().getStringExtra("intent_pl_read_ts");
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(privateLetterEventSubscription);
        EventBus.getDefault().register(focusUpEventSubscription);
        EventBus.getDefault().register(meSendEventSubscription);
        // Cached messages are shown only when a last-read timestamp came with the intent; without
        // one, the list starts empty.
        if (LastReadTs != null) {
            adapter.updateSendStatus(PrivateLetterAdapter.SENT);
            // A null cutoff is passed here, where the scroll listener passes adapter.beforeTs.
            List<ConversationMessage> messages = MessageDatabase.getAllMessage(channel, null);
            adapter.addMessage(messages);
            rv.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A closed chat must not add or send anything for the one open now.
        EventBus.getDefault().unregister(privateLetterEventSubscription);
        EventBus.getDefault().unregister(focusUpEventSubscription);
        EventBus.getDefault().unregister(meSendEventSubscription);
    }

    Subscription<PrivateLetterEvent> privateLetterEventSubscription = new Subscription<PrivateLetterEvent>() {
        @Override
        public void handleMessage(PrivateLetterEvent event) {
            // Only this chat's messages are shown. Messages sent by the logged-in user are skipped
            // here; meSendEventSubscription adds those.
            if (event.message != null && event.channel != null && event.channel.equals(channel) &&
                    !event.message.sender.id.equals(PreferencesStore.getInstance().getUserInfo().id)) {
                adapter.addReplyMessage(event.message);
                rv.smoothScrollToPosition(0);
            }
        }
    };

    Subscription<SmoothPrivateLetterEvent> focusUpEventSubscription = new Subscription<SmoothPrivateLetterEvent>() {
        @Override
        public void handleMessage(SmoothPrivateLetterEvent event) {
            // With no stored keyboard height, nothing scrolls. Otherwise the scroll is posted to
            // the calling thread's looper and runs 100 ms later.
            int keyboardHeight = PreferencesStore.getInstance().getKeyboardHeight();
            if (keyboardHeight != 0)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rv.smoothScrollToPosition(0);
                    }
                }, 100);
        }
    };

    Subscription<MeSendEvent> meSendEventSubscription = new Subscription<MeSendEvent>() {
        @Override
        public void handleMessage(MeSendEvent event) {
            // A send with neither text nor an attachment only shows an error toast.
            if (event.text == null && event.attachment == null) {
                ToastUtil.show(R.string.error_internal);
            } else {
                adapter.updateLoadStatus(1);
                adapter.addMeMessage(event.text, event.attachment);
                rv.smoothScrollToPosition(0);
            }
        }
    };

    /**
     * Asks the server for up to 10 messages before lastTS. loading is cleared on every answer, so
     * the scroll listener can re-arm. With respCode 0, an empty page shows a toast, and a full
     * page is saved to the database and then added to the adapter. Other codes show nothing.
     */
    private void getHistoryMessage(String lastTS) {
        HistoryMessageRequest historyRequest = new HistoryMessageRequest(channel);
        historyRequest.addParams("before", lastTS);
        historyRequest.addParams("size", "10");
        new RequestLogic.Builder().
                setTaskId("history_message:" + channel).
                setRequest(historyRequest).
                setListener(new KoalaTaskListener<PrivateMessageResponse>() {
                    @Override
                    protected void onResponse(PrivateMessageResponse result) {
                        loading = false;
                        if (result.respCode == 0) {
                            if (result.messages.isEmpty()) {
                                ToastUtil.show(R.string.load_null);
                            } else {
                                adapter.updateSendStatus(PrivateLetterAdapter.SENT);
                                MessageDatabase.addMessage(result.messages);
                                adapter.addMoreMessage(result);
                            }
                        }
                    }
                }).build().execute();
    }
}

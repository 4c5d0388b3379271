/*
 * onCreate decides whose profile this is: the stored user right away, or another user once a
 * UserInfoRequest answers. show then sets the header, attaches the adapter and requests the first
 * page. Tab taps and end-of-list scrolls both go through requestList, and each response hands its
 * page to the adapter and sets the footer from adapter.afterId. A SessionEvent subscription,
 * registered in onCreate and removed in onDestroy, refreshes my own header. The edit button either
 * starts MyProfileEditActivity or asks the server for a conversation and opens
 * PrivateLetterActivity.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.model.message.PrivateLetterActivity;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.BaseRequest;
import com.calmevel.haidongnbaspace.network.request.CreateConversationRequest;
import com.calmevel.haidongnbaspace.network.request.UserInfoRequest;
import com.calmevel.haidongnbaspace.network.request.UserRepliesRequest;
import com.calmevel.haidongnbaspace.network.request.UserTopicsRequest;
import com.calmevel.haidongnbaspace.network.response.ConversationsResponse;
import com.calmevel.haidongnbaspace.network.response.RepliesResponse;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.network.response.TopicsResponse;
import com.calmevel.haidongnbaspace.network.response.model.Conversation;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.calmevel.haidongnbaspace.views.MyToolbar;

/**
 * A user's profile ("intent_user_id", none = the signed-in user): the header, then the user's
 * topics or replies, paged by "after" as the list reaches its end. The header's edit button edits
 * one's own profile, or opens a private letter with another user.
 */
public class MyProfileActivity extends BaseActivity {

    /**
     * Sent as the "size" parameter of every page request.
     */
    private static final String PAGE_SIZE = "10";
    /**
     * The id whose topics and replies are loaded. It is replaced by my own id when the intent
     * gives none.
     */
    private String userId;
    private boolean mine;
    /**
     * False at start, so topics load first. Responses check it, so a late page from the other tab
     * is dropped.
     */
    private boolean showReplies;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Its afterId is the cursor of the next page; null means no further page is requested on
     * scroll.
     */
    private MyProfileAdapter adapter;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shared with the adapter's header views through its constructor.
            switch (view.getId()) {
                case R.id.my_profile_header_post:
                case R.id.my_profile_header_reply:
                    // The tapped tab is highlighted and its sibling (the tag) dimmed.
                    ((MyTextView) view).setTextColor(getResources().getColor(R.color.focus));
                    ((MyTextView) view.getTag(R.id.icc_tag_my_profile_directly)).setTextColor(getResources().getColor(R.color.black));
                    showReplies = view.getId() == R.id.my_profile_header_reply;
                    // Switching tabs always asks for the first page of the chosen list.
                    requestList(null);
                    break;
                case R.id.my_profile_header_edit:
                    if (mine) {
                        Intent intent = new Intent();
                        intent.setClass(MyProfileActivity.this, MyProfileEditActivity.class);
                        startActivity(intent);
                    } else {
                        openLetter();
                    }
                    break;
            }
        }
    };

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // At the end of a full page, the next one follows the last item's id.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.afterId != null
                    && layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount()) {
                String after = adapter.afterId;
                // Clearing the cursor before requesting keeps further idle events from asking for
                // the same page again unless afterId is set once more.
                adapter.afterId = null;
                requestList(after);
            }
        }
    };

    /**
     * My own header follows my stored user, e.g. after an edit.
     */
    private Subscription<SessionEvent> subscription = new Subscription<SessionEvent>() {
        @Override
        public void handleMessage(SessionEvent event) {
            if (mine) {
                adapter.requestHeaderRefresh();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(getString(R.string.profile));
        recyclerView = (RecyclerView) findViewById(R.id.my_profile_rv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(onScrollListener);
        adapter = new MyProfileAdapter(this, onClickListener);

        // The stored user must be present, as its id is read below.
        SessionResponse me = PreferencesStore.getInstance().getUserInfo();
        userId = getIntent().getStringExtra("intent_user_id");
        // Mine when no id is given or the id is my own.
        mine = userId == null || userId.equals(me.id);
        if (mine) {
            userId = me.id;
            show(me);
        } else {
            // Another user's header waits for this request. On an error only a toast shows, and
            // the adapter is never attached.
            new RequestLogic.Builder().setTaskId("user_info " + userId).setRequest(new UserInfoRequest(userId))
                    .setListener(new KoalaTaskListener<SessionResponse>() {
                        @Override
                        protected void onResponse(SessionResponse result) {
                            if (result.respCode == 0) {
                                show(result);
                            } else {
                                ToastUtil.show(ShowError.showError(result.respError.code));
                            }
                        }
                    }).build().execute();
        }
        // Registered after the adapter exists, since the handler uses it.
        EventBus.getDefault().register(subscription);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(subscription);
        super.onDestroy();
    }

    /**
     * The header goes in before the adapter is attached, then the topics load.
     */
    private void show(SessionResponse user) {
        adapter.setHeader(user);
        // Attached only here, so the list never appears without a header.
        recyclerView.setAdapter(adapter);
        requestList(null);
    }

    /**
     * Loads a page of topics or replies; after null is the first page.
     */
    private void requestList(String after) {
        // The tab in force at call time picks the request type.
        BaseRequest request = showReplies ? new UserRepliesRequest(userId) : new UserTopicsRequest(userId);
        request.addParams("after", after);
        request.addParams("size", PAGE_SIZE);
        if (showReplies) {
            // The task id includes the cursor, e.g. "user_replies null" for the first page.
            new RequestLogic.Builder().setTaskId("user_replies " + after).setRequest(request).setListener(new KoalaTaskListener<RepliesResponse>() {
                @Override
                protected void onResponse(RepliesResponse result) {
                    // A page that arrives after the tab changed is dropped, but the footer is
                    // still updated.
                    if (result.respCode == 0 && showReplies) {
                        adapter.setData(result);
                    }
                    updateFooter();
                }
            }).build().execute();
        } else {
            new RequestLogic.Builder().setTaskId("user_topics " + after).setRequest(request).setListener(new KoalaTaskListener<TopicsResponse>() {
                @Override
                protected void onResponse(TopicsResponse result) {
                    if (result.respCode == 0 && !showReplies) {
                        adapter.setData(result);
                    }
                    updateFooter();
                }
            }).build().execute();
        }
    }

    /**
     * The footer's progress shows while more pages follow; reaching it loads the next one.
     */
    private void updateFooter() {
        // For example, afterId "42" leaves the progress showing, and null ends it.
        adapter.updateLoadStatus(adapter.afterId == null ? MyProfileAdapter.LOAD_END : MyProfileAdapter.LOAD_MORE);
    }

    /**
     * Opens the conversation the server gives for this user.
     */
    private void openLetter() {
        CreateConversationRequest request = new CreateConversationRequest();
        request.addParams("user_id", userId);
        new RequestLogic.Builder().setTaskId("create_conversation " + userId).setRequest(request).setListener(new KoalaTaskListener<ConversationsResponse>() {
            @Override
            protected void onResponse(ConversationsResponse result) {
                // Only the first conversation returned is used.
                if (result.respCode == 0 && !result.conversations.isEmpty()) {
                    Conversation conversation = result.conversations.get(0);
                    Intent intent = new Intent();
                    intent.setClass(MyProfileActivity.this, PrivateLetterActivity.class);
                    intent.putExtra("intent_pl_username", conversation.partner.username);
                    // PrivateLetterAdapter reads this channel from the intent, and its own
                    // messages are sent to it.
                    intent.putExtra("intent_pl_channel", conversation.channel);
                    // As from the chat list: the top message's ts, so stored messages show.
                    intent.putExtra("intent_pl_read_ts", conversation.top_message == null ? null : conversation.top_message.ts);
                    startActivity(intent);
                } else {
                    ToastUtil.show(ShowError.showError(result.respError.code));
                }
            }
        }).build().execute();
    }
}

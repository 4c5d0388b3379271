/*
 * Shows a paged topic list in a RecyclerView inside a SwipeRefreshLayout, and opens a topic's
 * detail screen when its card is tapped. Every load goes through requestTopics, which sends
 * type(), the page number and a page size of 10. On a success code it hands the response to the
 * adapter's addTopics. Page 1 is requested when the view is created, on pull-to-refresh and on
 * each PublishTopicSuccessEvent. Later pages are requested from the scroll listener, which reads
 * the adapter's hasMore flag and nextPage, so the adapter holds the paging state between
 * responses.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseFragment;
import com.calmevel.haidongnbaspace.controller.FabShowEvent;
import com.calmevel.haidongnbaspace.controller.OnRvItemClickListener;
import com.calmevel.haidongnbaspace.model.boards.PublishTopicSuccessEvent;
import com.calmevel.haidongnbaspace.model.viewholder.cards.TopicCard;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.TopicsRequest;
import com.calmevel.haidongnbaspace.network.response.TopicsResponse;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;

/**
 * Lists "popular_discussed" topics 10 per page, with pull-to-refresh and loading more when the
 * user scrolls to the bottom. NewFragment and ReplyFragment list other orders by overriding type().
 */
public class RecommendFragment extends BaseFragment {
    /**
     * Holds the topics plus the paging state (hasMore and nextPage) that the scroll listener
     * reads; it is created in onCreateView.
     */
    private TopicContentAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Starts false and only onScrolled sets it, to true, on a downward scroll, so no page load is
     * tried until the user has scrolled down at least once.
     */
    private boolean isHasMore = false;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Passed to the adapter in onCreateView; a tap starts TopicDetailActivity with the card's
     * board name, topic id and board id as extras.
     */
    private OnRvItemClickListener onRvItemClickListener = new OnRvItemClickListener() {
        @Override
        public void onTopicCardClick(TopicCard card) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TopicDetailActivity.class);
            //点击热门板块的时候把板块名称当做标题传递给下一个页面
            intent.putExtra("intent_toolbar_titile", card.topic.board.name);
            intent.putExtra("intent_topic_id", card.topic.id);
            intent.putExtra("intent_board_id", card.topic.board.id);
            startActivity(intent);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sr_recommend);
        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.focus));
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recommend);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new TopicContentAdapter(onRvItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(onScrollListener);
        // Pull-to-refresh always reloads page 1; onResponse clears the spinner when the reply
        // arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestTopics(1);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The subscription's handler calls setRefreshing on refreshLayout, which onCreateView has
        // already assigned by the time this runs.
        EventBus.getDefault().register(publishSubscription);
        requestTopics(1);
    }

    /**
     * The list order, sent as the request's type.
     */
    protected String type() {
        return "popular_discussed";
    }

    /**
     * A newly published topic reloads page 1.
     */
    private Subscription<PublishTopicSuccessEvent> publishSubscription = new Subscription<PublishTopicSuccessEvent>() {
        @Override
        public void handleMessage(PublishTopicSuccessEvent event) {
            // A programmatic reload does not show the spinner by itself, so it is switched on
            // here, and onResponse switches it off.
            refreshLayout.setRefreshing(true);
            requestTopics(1);
        }
    };

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Load-more is checked only when scrolling stops, and only after at least one downward
            // scroll.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isHasMore) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // True when the final item is visible: with 10 items at positions 0 to 9, a last
                // visible position of 9 gives 9 + 1 == 10.
                if (lastVisibleItem + 1 == totalItemCount) {
                    if (mAdapter.hasMore != null && mAdapter.hasMore.equals("true")) {
                        // Set to "false" before the delayed request so that further idle events at
                        // the bottom do not queue a second request; this listener loads again only
                        // once the adapter's hasMore reads "true" again.
                        mAdapter.hasMore = "false";
                        // Status 0 is set before the one-second wait; status 3 is set inside the
                        // delayed runnable, right after requestTopics returns.
                        mAdapter.updateLoadStatus(0);
                        // The Handler is created on the thread that delivers scroll callbacks, so
                        // the runnable runs on that thread after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //根据后续指标进行加载
                                requestTopics(mAdapter.nextPage);
                                mAdapter.updateLoadStatus(3);
                            }
                        }, 1000L);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                isHasMore = true;
            }
            // Scrolling down hides the floating button, scrolling up shows it.
            if (dy != 0) {
                EventBus.getDefault().post(new FabShowEvent(dy < 0));
            }
        }
    };

    /**
     * Pages are numbered from 1 here, and every parameter is sent as a string.
     */
    private void requestTopics(int page) {
        TopicsRequest request = new TopicsRequest();
        request.addParams("type", type());
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "10");
        // The task id includes the type and page, so each page gets its own id, for example
        // "popular_discussed page2".
        new RequestLogic.Builder().setTaskId(type() + " page" + page)
                .setRequest(request)
                .setListener(new KoalaTaskListener<TopicsResponse>() {
                    @Override
                    protected void onResponse(TopicsResponse result) {
                        // A non-zero respCode adds nothing, but the spinner is still stopped
                        // below, so a failed refresh does not keep spinning.
                        if (result.respCode == 0) {
                            mAdapter.addTopics(result);
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }).build().execute();
    }
}

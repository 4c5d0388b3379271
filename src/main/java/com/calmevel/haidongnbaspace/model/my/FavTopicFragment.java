/*
 * Shows a paged, pull-to-refresh list of favourited topics, fetched from the server ten at a time.
 * requestFavTopic is the only loader. It fetches page 1 when the view is created and on every
 * pull, and later pages when scrolling settles on the last row while the adapter reports more
 * data. Each successful response goes to the adapter, which holds the cards, the next page number
 * and the more-data flag that the scroll listener reads. Two event-bus subscriptions are
 * registered in onViewCreated and dropped in onDestroyView: one unstars a topic on the server, the
 * other removes a deleted topic's card from the list.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseFragment;
import com.calmevel.haidongnbaspace.model.home.TopicDeleteEvent;
import com.calmevel.haidongnbaspace.model.viewholder.cards.BaseCard;
import com.calmevel.haidongnbaspace.model.viewholder.cards.SliderCard;
import com.calmevel.haidongnbaspace.model.viewholder.cards.TopicCard;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.FavTopicRequest;
import com.calmevel.haidongnbaspace.network.request.UnStarTopicRequest;
import com.calmevel.haidongnbaspace.network.response.GeneralResponse;
import com.calmevel.haidongnbaspace.network.response.TopicsResponse;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;

public class FavTopicFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private FavTopicAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set once the user drags the list downward (positive dy); until then an idle scroll state
     * never considers loading another page.
     */
    private boolean isHasMore;
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The page check runs only when scrolling settles, so one fling leads to at most one
            // check rather than one per scrolled pixel.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isHasMore) {
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // True when the last visible position is the adapter's final item; for example,
                // with 10 items and position 9 showing, 9 + 1 == 10.
                if (lastVisibleItem + 1 == mLayoutManager.getItemCount()) {
                    if (adapter.hasMore != null && adapter.hasMore.equals("true")) { //判断是否还有更多的数据
                        // The flag is cleared before the delayed fetch, so idle events during the
                        // one-second wait see no more data and do not queue a second request for
                        // the same page.
                        adapter.hasMore = "false";
                        adapter.updateLoadStatus(FavTopicAdapter.LOAD_MORE);
                        // After one second the next page is requested and the footer is set to
                        // LOAD_END right after the request is started.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestFavTopic(adapter.nextPage);
                                adapter.updateLoadStatus(FavTopicAdapter.LOAD_END);
                            }
                        }, 1000);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                isHasMore = true;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.sr_new);
        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.focus));
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_new);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addOnScrollListener(onScrollListener);
        adapter = new FavTopicAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Pulling always reloads page 1; the spinner is stopped in requestFavTopic's response
        // handler.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestFavTopic(1);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the subscriptions follow the
        // view's lifecycle and a recreated view registers them again only once.
        EventBus.getDefault().register(subscription);
        EventBus.getDefault().register(deleteSubscription);
        requestFavTopic(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(subscription);
        EventBus.getDefault().unregister(deleteSubscription);
    }

    /**
     * The task id includes the page number, so requests for different pages get distinct ids. Only
     * a zero respCode hands the result to the adapter, but the refresh spinner is stopped on every
     * response, successful or not.
     */
    private void requestFavTopic(int page) {
        FavTopicRequest request = new FavTopicRequest();
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "10");
        new RequestLogic.Builder().setTaskId("favorited_topics " + page).setRequest(request).setListener(new KoalaTaskListener<TopicsResponse>() {
            @Override
            protected void onResponse(TopicsResponse result) {
                if (result.respCode == 0) {
                    adapter.setTopics(result);
                }
                refreshLayout.setRefreshing(false);
            }
        }).build().execute();
    }

    /**
     * A favourite removed from the list is unstarred on the server; if that fails the list is
     * reloaded, bringing the card back.
     */
    Subscription<DeleteFavTopicEvent> deleteSubscription = new Subscription<DeleteFavTopicEvent>() {
        @Override
        public void handleMessage(DeleteFavTopicEvent event) {
            new RequestLogic.Builder().setTaskId("unstar " + event.topicId).setRequest(new UnStarTopicRequest(event.topicId)).setListener(new KoalaTaskListener<GeneralResponse>() {
                @Override
                protected void onResponse(GeneralResponse result) {
                    if (result.respCode != 0) {
                        ToastUtil.show(ShowError.showError(result.respError.code));
                        requestFavTopic(1);
                    }
                }
            }).build().execute();
        }
    };

    /**
     * Takes the card's position from indexOf before removing it, so notifyItemRemoved gets the
     * right index. The loop breaks right after the removal, so the list is not iterated again once
     * it has been modified.
     */
    Subscription<TopicDeleteEvent> subscription = new Subscription<TopicDeleteEvent>() {
        @Override
        public void handleMessage(TopicDeleteEvent deleteEvent) {
            String id = deleteEvent.topic.id;
            for (BaseCard card : adapter.list) {
                if (card instanceof TopicCard) {
                    int i = adapter.list.indexOf(card);
                    TopicCard c = (TopicCard) card;
                    if (c.topic.id.equals(id)) {
                        adapter.list.remove(i);
                        adapter.notifyItemRemoved(i);
                        // A SliderCard directly after the removed topic is removed too. For
                        // example, deleting the topic at 3 with a slider at 4 shifts the slider to
                        // 3, which is then removed. The bounds check covers a topic that was last:
                        // after removal i equals the size.
                        if (i < adapter.list.size() && adapter.list.get(i) instanceof SliderCard) {
                            adapter.list.remove(i);
                            adapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }
        }
    };
}

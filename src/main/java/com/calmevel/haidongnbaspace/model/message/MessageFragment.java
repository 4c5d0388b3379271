/*
 * Shows the notification list in a RecyclerView inside a SwipeRefreshLayout, or an empty label
 * when the first page has no entries. All loads go through requestNotifications, which asks for 10
 * items after a cursor and hands each successful response to the adapter's setData; a null cursor
 * means the first page. The first page is loaded when the view is created, on pull-to-refresh and
 * on each NotiComeEvent while the view exists. Later pages are requested from the scroll listener
 * with the adapter's after_id cursor, gated by its hasMore string. Any toolbar menu tap posts a
 * NotifyShowEvent naming ChatFragment.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseFragment;
import com.calmevel.haidongnbaspace.controller.NotiComeEvent;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.NotificationRequest;
import com.calmevel.haidongnbaspace.network.response.NotificationResponse;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.calmevel.haidongnbaspace.views.MyToolbar;

public class MessageFragment extends BaseFragment {

    /**
     * Shown only when a first-page request succeeds with no notifications; it is hidden again on
     * refresh or on any other success.
     */
    private MyTextView no_notification;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NotificationAdapter adapter;
    /**
     * False until the first downward scroll and never reset, so load-more is not tried before the
     * user scrolls down.
     */
    private boolean isHasMore;
    private SwipeRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        no_notification = (MyTextView) view.findViewById(R.id.no_notification);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_notification_sr);
        refreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.focus));
        MyToolbar myToolbar = (MyToolbar) view.findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.notification));
        myToolbar.setOnMenuItemClickListener(listener);
        myToolbar.inflateMenu(R.menu.menu_notify);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_notification_rv);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(onScrollListener);
        adapter = new NotificationAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hidden as the refresh starts; onResponse decides again whether the list is
                // empty.
                no_notification.setVisibility(View.GONE);
                requestNotifications(null);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        adapter.list.clear();
        requestNotifications(null);
        // Until the view is destroyed, every NotiComeEvent reloads the first page.
        EventBus.getDefault().register(notiComeEventSubscription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated, so a NotiComeEvent that arrives after the view
        // is gone does not call setRefreshing on a discarded refreshLayout.
        EventBus.getDefault().unregister(notiComeEventSubscription);
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Same gating as the topic list: an idle scroll state, a prior downward scroll, the
            // final item visible and the adapter's hasMore equal to "true".
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isHasMore) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                if (lastVisibleItem + 1 == totalItemCount) {
                    if (adapter.hasMore != null && adapter.hasMore.equals("true")) {
                        // Set to "false" before the delayed request so that repeated idle events
                        // at the bottom queue nothing more until hasMore reads "true" again.
                        adapter.hasMore = "false";
                        adapter.updateLoadStatus(NotificationAdapter.LOAD_MORE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter's after_id is sent as the cursor; when it is
                                // non-null, an empty response skips the empty-label branch and
                                // still reaches setData.
                                requestNotifications(adapter.after_id);
                                // Status 3 is set right after requestNotifications returns.
                                adapter.updateLoadStatus(3);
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
        }

    };

    /**
     * Every menu item does the same thing, because menuItem is never checked; returning true marks
     * the click as handled.
     */
    private Toolbar.OnMenuItemClickListener listener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            EventBus.getDefault().post(new NotifyShowEvent(ChatFragment.class.getName()));
            return true;
        }
    };

    private void requestNotifications(String after_id) {
        NotificationRequest request = new NotificationRequest();
        request.addParams("after", after_id);
        request.addParams("count", "10");
        // The task id is the same for every cursor, unlike the topic list, where each page gets
        // its own id.
        new RequestLogic.Builder().setTaskId("notifications").setRequest(request).setListener(new KoalaTaskListener<NotificationResponse>() {
            @Override
            protected void onResponse(NotificationResponse result) {
                if (result.respCode == 0) {
                    // Only an empty first page hides the list and shows the empty label; an empty
                    // later page adds nothing.
                    if (result.notifications.isEmpty() && after_id == null) {
                        recyclerView.setVisibility(View.GONE);
                        no_notification.setVisibility(View.VISIBLE);
                    } else {
                        no_notification.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setData(result);
                    }
                }
                // Runs whatever the respCode is, so the spinner stops after failures too.
                refreshLayout.setRefreshing(false);
            }
        }).build().execute();
    }

    /**
     * Package-private; the handler turns the spinner on itself, because a programmatic reload does
     * not show it, and then reloads the first page.
     */
    Subscription<NotiComeEvent> notiComeEventSubscription = new Subscription<NotiComeEvent>() {
        @Override
        public void handleMessage(NotiComeEvent event) {
            refreshLayout.setRefreshing(true);
            requestNotifications(null);
        }
    };

}

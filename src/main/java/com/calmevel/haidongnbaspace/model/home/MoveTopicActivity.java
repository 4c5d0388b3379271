/*
 * Shows a paged list of boards; tapping one either moves a topic to that board or, when there is
 * no topic id, opens the publish screen for the chosen board. Pages load through BoardsRequest and
 * feed the adapter. Pull-to-refresh asks for page 1 again, and reaching the footer after a
 * downward scroll loads the adapter's nextPage after a one-second delay. The adapter's hasMore
 * string doubles as a lock, so one scroll does not start several loads.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.model.boards.PublishBoardContentActivity;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.BoardsRequest;
import com.calmevel.haidongnbaspace.network.request.MoveTopicRequest;
import com.calmevel.haidongnbaspace.network.response.BoardsResponse;
import com.calmevel.haidongnbaspace.network.response.GeneralResponse;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.views.MyToolbar;

public class MoveTopicActivity extends BaseActivity {
    private String topicId;

    private RecyclerView board_list;
    private SwipeRefreshLayout refreshLayout;
    private MoveTopciAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Set on any downward scroll and never cleared, so only the first load-more waits for the user
     * to scroll down.
     */
    private boolean isHasMore;
    private int lastVisibleItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_topic);

        // Null when the extra is absent, and that null selects the chooser behavior both in the
        // title and in the click listener.
        topicId = getIntent().getStringExtra("intent_topic_id");

        board_list = (RecyclerView) findViewById(R.id.move_board_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_board_sr);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestPage(1);
            }
        });

        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Started without a topic (the home floating button), it is the board chooser of a new topic.
        toolbar.setTitle(getString(topicId == null ? R.string.choose_board : R.string.move_to));
        layoutManager = new LinearLayoutManager(this);

        adapter = new MoveTopciAdapter(clickListener);
        board_list.setLayoutManager(layoutManager);
        board_list.setAdapter(adapter);
        board_list.addOnScrollListener(onScrollListener);
        requestPage(1);
    }


    private void requestPage(int page) {
        BoardsRequest request = new BoardsRequest();
        // The adapter compares this page size of 10 with the number of boards returned to decide
        // whether another page exists.
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page","10");

        new RequestLogic.Builder().setTaskId("boards").setRequest(request).setListener(new KoalaTaskListener<BoardsResponse>() {
            @Override
            protected void onResponse(BoardsResponse result) {
                // Errors are shown as a toast built from the error code; the refresh spinner stops
                // in either case.
                if (result.respCode == 0) {
                    adapter.setData(result);
                } else {
                    ToastUtil.show(ShowError.showError(result.respError.code));
                }
                refreshLayout.setRefreshing(false);
            }
        }).build().execute();
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (isHasMore) {
                    // The last adapter position is the footer, so the check below holds once the
                    // footer row is in view.
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (lastVisibleItem + 1 == layoutManager.getItemCount()) {
                        if (adapter.hasMore != null && adapter.hasMore.equals("true")) {
                            // Blocks further triggers until the next setData overwrites hasMore
                            // from the response meta.
                            adapter.hasMore = "false";
                            adapter.updateLoadStatus(MoveTopciAdapter.LOAD_MORE);
                            // After one second the next page is requested and the footer is hidden
                            // at once, without waiting for the response.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestPage(adapter.nextPage);
                                    adapter.updateLoadStatus(MoveTopciAdapter.LOAD_END);
                                }
                            }, 1000);
                        }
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

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags set by the adapter on each board row.
            final String boardId = (String) v.getTag(R.id.icc_rv_click_id);
            if (topicId == null) {
                // Passes the board's id and name on to the publish screen and closes this chooser.
                Intent intent = new Intent(MoveTopicActivity.this, PublishBoardContentActivity.class);
                intent.putExtra("intent_board_id", boardId);
                intent.putExtra("intent_toolbar_titile", (String) v.getTag(R.id.icc_rv_click_title));
                startActivity(intent);
                finish();
                return;
            }
            MoveTopicRequest request = new MoveTopicRequest();
            request.addParams("topic_id",topicId);
            request.addParams("board_id", boardId);
            // The task id is keyed by topic; only respCode 0 shows the success toast and closes
            // the screen.
            new RequestLogic.Builder().setTaskId("move-topic-" + topicId).setRequest(request).setListener(new KoalaTaskListener<GeneralResponse>() {
                @Override
                protected void onResponse(GeneralResponse result) {
                    if(result.respCode == 0){
                        ToastUtil.show(R.string.move_success);
                        finish();
                    }
                }
            }).build().execute();

        }
    };

}

/*
 * Lists saved topic drafts. On creation it loads every draft from TopicDatabase, then either shows
 * an empty cue or hands the list to a DraftsAdapter in a vertical RecyclerView. While drafts are
 * shown it subscribes to DraftUpdateEvent on the default event bus, and each event reloads the
 * drafts and refreshes the adapter. The subscription is released in onDestroy. Updates are only
 * listened for when the screen opened with at least one draft.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.persistence.TopicDatabase;
import com.calmevel.haidongnbaspace.persistence.TopicDraft;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.calmevel.haidongnbaspace.views.MyToolbar;

import java.util.List;

public class DraftsActivity extends BaseActivity {
    private RecyclerView draft_list;
    /**
     * The adapter starts with this same list object, so removals made by the adapter show here
     * until an update event replaces the list.
     */
    private List<TopicDraft> allDraft;
    private DraftsAdapter adapter;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        MyTextView cue = (MyTextView) findViewById(R.id.cue);
        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(getString(R.string.drafts));
        draft_list = (RecyclerView) findViewById(R.id.draft_list);
        layoutManager = new LinearLayoutManager(this);
        draft_list.setLayoutManager(layoutManager);
        allDraft = TopicDatabase.getAllDraft();
        // No drafts shows the empty cue and skips both the adapter and the subscription.
        if (allDraft.isEmpty()) {
            cue.setVisibility(View.VISIBLE);
        } else {
            adapter = new DraftsAdapter(allDraft, this);
            draft_list.setAdapter(adapter);
            draft_list.setItemAnimator(new DefaultItemAnimator());
            // Registered only after the adapter exists, because the handler dereferences it.
            EventBus.getDefault().register(draftUpdateEventSubscription);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(draftUpdateEventSubscription);
    }

    Subscription<DraftUpdateEvent> draftUpdateEventSubscription = new Subscription<DraftUpdateEvent>() {
        @Override
        public void handleMessage(DraftUpdateEvent message) {
            // Reloads the list instead of patching it, then swaps the adapter's list reference and
            // redraws every row.
            allDraft = TopicDatabase.getAllDraft();
            adapter.draftList = allDraft;
            adapter.notifyDataSetChanged();
        }
    };
}

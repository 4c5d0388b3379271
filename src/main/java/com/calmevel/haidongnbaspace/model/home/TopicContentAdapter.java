package com.calmevel.haidongnbaspace.model.home;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.controller.OnRvItemClickListener;
import com.calmevel.haidongnbaspace.model.viewholder.BaseViewHolder;
import com.calmevel.haidongnbaspace.network.response.TopicsResponse;

// SKELETON: compile-only placeholder, replaced by the screen's own code
public class TopicContentAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public String hasMore;
    public int nextPage;

    public TopicContentAdapter(OnRvItemClickListener listener) {
    }

    public void addTopics(TopicsResponse response) {
    }

    public void updateLoadStatus(int status) {
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}

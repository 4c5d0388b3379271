package com.calmevel.haidongnbaspace.model.message;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.model.viewholder.BaseViewHolder;
import com.calmevel.haidongnbaspace.network.response.NotificationResponse;
import com.calmevel.haidongnbaspace.network.response.model.Notification;

import java.util.ArrayList;
import java.util.List;

// SKELETON: compile-only placeholder, replaced by the screen's own code
public class NotificationAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public List<Notification> list = new ArrayList<>();
    public String hasMore;
    public String after_id;

    public NotificationAdapter(Activity activity) {
    }

    public void setData(NotificationResponse response) {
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

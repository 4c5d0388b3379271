package com.calmevel.haidongnbaspace.model.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.model.viewholder.BaseViewHolder;
import com.calmevel.haidongnbaspace.network.response.PrivateMessageResponse;
import com.calmevel.haidongnbaspace.network.response.model.Attachment;
import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;

import java.util.List;

// SKELETON: compile-only placeholder, replaced by the screen's own code
public class PrivateLetterAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public String hasMore = "true";
    public String beforeTs;

    public PrivateLetterAdapter(Context context) {
    }

    public void updateLoadStatus(int status) {
    }

    public void updateSendStatus(int status) {
    }

    public void addMessage(List<ConversationMessage> messages) {
    }

    public void addReplyMessage(ConversationMessage message) {
    }

    public void addMeMessage(String text, Attachment attachment) {
    }

    public void addMoreMessage(PrivateMessageResponse response) {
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

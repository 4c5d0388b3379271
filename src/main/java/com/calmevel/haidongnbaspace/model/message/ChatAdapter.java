/*
 * Binds the conversation list from ConversationStore into chat rows. Each row shows the partner's
 * avatar and name, the age of the latest message and a preview chosen by that message's media
 * type. The list is fetched once in the constructor, and every count and bind reads that same
 * reference. Tapping a row starts PrivateLetterActivity with the partner's username, the channel
 * and the latest message's timestamp.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.network.im.ConversationStore;
import com.calmevel.haidongnbaspace.network.response.model.Conversation;
import com.calmevel.haidongnbaspace.utils.StringUtils;

import java.util.Date;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatItemViewHolder> {

    private List<Conversation> list;
    private Context context;

    public ChatAdapter(Context context) {
        this.context = context;
        list = ConversationStore.getInstance().getConversations();
    }

    @Override
    public ChatItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatItemViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.chat_item_viewholder, parent, false));
    }

    @Override
    public void onBindViewHolder(ChatItemViewHolder holder, int position) {
        final Conversation conversation = list.get(position);
        holder.avatar.setImageURI(conversation.partner.avatar.url);
        holder.name.setText(conversation.partner.username);
        // ts is a decimal string of seconds: for "1500000000.25", Double.valueOf gives
        // 1.50000000025E9, and times 1000 cast to long is 1500000000250 ms, which compTime
        // compares with the current time. A non-numeric ts throws NumberFormatException.
        holder.time.setText(StringUtils.compTime(new Date(System.currentTimeMillis()), (long) (Double.valueOf(conversation.top_message.ts) * 1000)));
        // This is a string switch: a null media_type throws NullPointerException, and any unlisted
        // type falls through to the default label.
        switch (conversation.top_message.media_type) {
            case "text":
                holder.content.setText(conversation.top_message.text);
                break;
            case "image":
                holder.content.setText("[图片]");
                break;
            case "audio":
                holder.content.setText("[语音]");
                break;
            case "video":
                holder.content.setText("[视频]");
                break;
            case "location":
                holder.content.setText("[位置]");
                break;
            default:
                holder.content.setText("[未知消息]");
                break;
        }
        // A new listener on each bind captures this position's final conversation, so a recycled
        // holder opens the row it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PrivateLetterActivity.class);
                intent.putExtra("intent_pl_username", conversation.partner.username);
                intent.putExtra("intent_pl_channel", conversation.channel);
                intent.putExtra("intent_pl_read_ts", conversation.top_message.ts);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}

/*
 * Keeps one chat's messages in a list, newest at index 0, plus one footer row past its end, and a
 * map from each message to its send state that drives the status line under a message. Older pages
 * come in through addMoreMessage and addMessage, which also move beforeTs to the last item's ts.
 * Replies and own messages are inserted at index 0 instead. An own message goes from addMeMessage
 * to send, which uploads any attachment on a background thread and then calls post; post's
 * response sets the state to SENT or FAILED. Tapping a failed status posts a ReSendMessageEvent on
 * the event bus.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.viewholder.BaseViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.FooterViewHolder;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.ExecuteHelper;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.SendMessageRequest;
import com.calmevel.haidongnbaspace.network.response.PrivateMessageResponse;
import com.calmevel.haidongnbaspace.network.response.STSResponse;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.network.response.model.Attachment;
import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;
import com.calmevel.haidongnbaspace.network.response.model.User;
import com.calmevel.haidongnbaspace.utils.AvatarClickUtils;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.STSRequestUtils;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The messages of one chat, newest at position 0 (the list is laid out reversed), then a footer
 * that shows while older messages load. Own messages are sent from here and show whether they are
 * still sending or failed; a failed one is tapped to send again.
 */
public class PrivateLetterAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * These are the values kept in states. onBindViewHolder hides the status line for SENT or for
     * a message with no state. It shows the sending text for SENDING, and the failed text with a
     * resend tap for FAILED.
     */
    public static final int SENDING = 0;
    public static final int FAILED = 1;
    public static final int SENT = 2;
    /** Starts as "true" so that the first scroll to the top may load older messages. */
    public String hasMore = "true";
    /** The ts of the oldest message shown; older ones are loaded before it. */
    public String beforeTs;
    /**
     * Must be an Activity: the constructor and the image click both cast it.
     */
    private Context context;
    /**
     * Read from the activity's "intent_pl_channel" extra. Every own message is stamped with it,
     * and post sends to the message's channel.
     */
    private String channel;
    /**
     * Index 0 is the newest message; position list.size() is never a message but the footer.
     */
    private List<ConversationMessage> list = new ArrayList<>();
    /**
     * Holds an entry only for messages that went through addMessage or showState. Messages from
     * addReplyMessage have none, so they never show a status line.
     */
    private Map<ConversationMessage, Integer> states = new HashMap<>();
    /**
     * Starts at 3, not 0, so the footer's progress stays hidden until updateLoadStatus(0).
     */
    private int loadStatus = 3;
    /**
     * Starts at SENT, so loaded messages show no status line unless updateSendStatus is called
     * first.
     */
    private int sendStatus = SENT;

    public PrivateLetterAdapter(Context context) {
        this.context = context;
        channel = ((Activity) context).getIntent().getStringExtra("intent_pl_channel");
    }

    /**
     * 0 shows the footer's progress; any other status hides it but keeps its room, so the footer
     * can still come into view at the end of the list.
     */
    public void updateLoadStatus(int status) {
        this.loadStatus = status;
        // The footer is always the row after the last message, so only that row is rebound.
        notifyItemChanged(list.size());
    }

    /**
     * The send state that the messages added next by addMessage and addMoreMessage get.
     */
    public void updateSendStatus(int status) {
        this.sendStatus = status;
    }

    /**
     * Appends older messages, given newest first.
     */
    public void addMessage(List<ConversationMessage> messages) {
        for (ConversationMessage message : messages) {
            // Null entries are dropped and get no state.
            if (message != null) {
                // Older messages go at the end, after the newer ones already held.
                list.add(message);
                states.put(message, sendStatus);
            }
        }
        // With an empty list, beforeTs keeps its old value. For example, with held ts [300, 200]
        // and new [150, 100], beforeTs becomes "100".
        if (!list.isEmpty()) {
            beforeTs = list.get(list.size() - 1).ts;
        }
        notifyDataSetChanged();
    }

    public void addMoreMessage(PrivateMessageResponse response) {
        addMessage(response.messages);
        // A response without meta sets hasMore to "false", which ends loading of older pages;
        // otherwise the server's "more" string is kept as given.
        hasMore = response.meta == null ? "false" : response.meta.more;
    }

    public void addReplyMessage(ConversationMessage message) {
        // A reply gets no state entry, so it shows with no status line.
        list.add(0, message);
        notifyItemInserted(0);
    }

    /**
     * Shows an own message and sends it.
     */
    public void addMeMessage(String text, Attachment attachment) {
        // The stored user fills in the sender, so onBindViewHolder treats the message as mine and
        // mirrors it.
        SessionResponse me = PreferencesStore.getInstance().getUserInfo();
        ConversationMessage message = new ConversationMessage();
        message.sender = new User();
        message.sender.id = me.id;
        message.sender.username = me.username;
        message.sender.avatar = me.avatar;
        message.channel = channel;
        message.text = text;
        message.attachment = attachment;
        // A video only uploads its .mp4 if its attachment's type is exactly "video".
        message.media_type = attachment == null ? "text" : attachment.type;
        // This id is created once here and reused by every resend.
        message.unique_id = UUID.randomUUID().toString();
        // The local time in seconds, as a double string. It is only a placeholder until a
        // successful post replaces it with the server's ts.
        message.ts = String.valueOf(System.currentTimeMillis() / 1000.0);
        // The row is inserted before send, so the SENDING state that send sets has a row to show
        // on.
        list.add(0, message);
        notifyItemInserted(0);
        send(message);
    }

    /**
     * A text goes at once; a photo or video is first put into the object store with the stored
     * credentials. Without valid ones the message shows as failed and is sent again once new
     * credentials have come.
     */
    public void send(final ConversationMessage message) {
        // Setting SENDING first also turns a FAILED row back to sending when it is resent.
        showState(message, SENDING);
        if (message.attachment == null) {
            post(message);
            return;
        }
        final STSResponse sts = STSRequestUtils.validOss(new Runnable() {
            @Override
            public void run() {
                send(message);
            }
        });
        if (sts == null) {
            showState(message, FAILED);
            return;
        }
        // The OSS SDK's putObject uploads synchronously, so the uploads run off the main thread.
        // post is then called from that background thread.
        ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    OSSClient client = STSRequestUtils.initClient(sts);
                    // For example, dir "msg" and key "a.jpg" give "msg/a.jpg", and for a video
                    // also "msg/a.mp4", uploaded from the local .mp4 that has the same name.
                    String key = sts.oss_dir_name + "/" + message.attachment.key;
                    String path = localFile(message.attachment).getPath();
                    // A video is its .mp4 beside the .jpg preview that the key names.
                    if ("video".equals(message.media_type)) {
                        client.putObject(new PutObjectRequest(sts.oss_bucket_name, key.replace(".jpg", ".mp4"), path.replace(".jpg", ".mp4")));
                    }
                    // The picture is uploaded after the video. Either upload throwing skips post,
                    // so the message is posted only after every upload has succeeded.
                    client.putObject(new PutObjectRequest(sts.oss_bucket_name, key, path));
                    post(message);
                } catch (ClientException | ServiceException e) {
                    e.printStackTrace();
                    // showState notifies the RecyclerView, which has to happen on the main thread,
                    // so the failure is handed over to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showState(message, FAILED);
                        }
                    });
                }
            }
        });
    }

    private void post(final ConversationMessage message) {
        SendMessageRequest request = new SendMessageRequest(message.channel);
        request.addParams("media_type", message.media_type);
        request.addParams("text", message.text);
        // The same unique_id on a resend lets the server answer a message it already has.
        request.addParams("unique_id", message.unique_id);
        if (message.attachment != null) {
            request.addParams("key", message.attachment.key);
            // Any attachment posted here needs metadata; a null metadata would throw here.
            request.addParams("width", message.attachment.metadata.width);
            request.addParams("height", message.attachment.metadata.height);
        }
        // The task id is built from unique_id, so resends of one message share an id while
        // different messages differ.
        new RequestLogic.Builder().setTaskId("send_message:" + message.unique_id).setRequest(request)
                .setListener(new KoalaTaskListener<PrivateMessageResponse>() {
                    @Override
                    protected void onResponse(PrivateMessageResponse result) {
                        // Success needs respCode 0 and at least one returned message. The first
                        // returned message's id and ts then replace the local ones, and any other
                        // answer marks the message FAILED.
                        if (result.respCode == 0 && !result.messages.isEmpty()) {
                            message.id = result.messages.get(0).id;
                            message.ts = result.messages.get(0).ts;
                            showState(message, SENT);
                        } else {
                            showState(message, FAILED);
                        }
                    }
                }).build().execute();
    }

    private void showState(ConversationMessage message, int state) {
        // The message's position is not tracked, so every row is rebound.
        states.put(message, state);
        notifyDataSetChanged();
    }

    /** Where the attachment's picture (an image, or a video's preview) is kept on this device. */
    private static File localFile(Attachment attachment) {
        // An explicit path wins; otherwise the file is looked up by key in MESSAGE_SAVE_DIR, so a
        // received attachment shows only once it is saved there.
        return attachment.path != null ? new File(attachment.path) : new File(Constants.MESSAGE_SAVE_DIR, attachment.key);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the footer type returned by getItemViewType for position list.size().
        if (viewType == -1) {
            return new FooterViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.item_footer, parent, false));
        }
        return new MessageViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.private_letter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).progress.setVisibility(loadStatus == 0 ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        final ConversationMessage message = list.get(position);
        MessageViewHolder h = (MessageViewHolder) holder;
        // Compares the sender's id with the stored user's, so sender.id must not be null.
        boolean mine = message.sender.id.equals(PreferencesStore.getInstance().getUserInfo().id);
        // Own messages are mirrored to the right.
        ViewCompat.setLayoutDirection(h.itemView, mine ? ViewCompat.LAYOUT_DIRECTION_RTL : ViewCompat.LAYOUT_DIRECTION_LTR);
        // With no avatar, null is passed, which clears a picture left on a recycled row.
        h.avatar.setImageURI(message.sender.avatar == null ? null : message.sender.avatar.url);
        h.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AvatarClickUtils.clickToMyProfile(context, message.sender.id);
            }
        });
        if (message.attachment == null) {
            h.text.setText(message.text);
            h.text.setVisibility(View.VISIBLE);
            h.image.setVisibility(View.GONE);
        } else {
            final boolean video = "video".equals(message.media_type);
            final File file = localFile(message.attachment);
            // Attachments show the text view only for videos, where it holds the video label
            // rather than the message text.
            h.text.setText(R.string.video);
            h.text.setVisibility(video ? View.VISIBLE : View.GONE);
            h.image.setVisibility(View.VISIBLE);
            if (message.attachment.metadata != null) {
                // Width over height sets the box's shape before the picture loads; 640 and 480
                // give about 1.333.
                h.image.setAspectRatio(Float.valueOf(message.attachment.metadata.width) / Float.valueOf(message.attachment.metadata.height));
            }
            h.image.setImageURI(Uri.fromFile(file));
            h.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A video always opens the player with its attachment. An image opens only if
                    // its local file exists, with a shared-element transition from the tapped
                    // view.
                    if (video) {
                        Intent intent = new Intent(context, PrivateLetterVideoActivity.class);
                        intent.putExtra("intent_video_attachment", message.attachment);
                        context.startActivity(intent);
                    } else if (file.exists()) {
                        Intent intent = new Intent(context, PrivateLetterImageActivity.class);
                        intent.putExtra("intent_img_path", file.getPath());
                        ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                                (Activity) context, view, PrivateLetterImageActivity.TRANSIT_PIC).toBundle());
                    }
                }
            });
        }
        Integer state = states.get(message);
        h.status.setVisibility(state == null || state == SENT ? View.GONE : View.VISIBLE);
        h.status.setText(state != null && state == FAILED ? R.string.send_failed : R.string.sending);
        // A null listener removes a resend tap left on a recycled row, so only FAILED rows resend.
        h.status.setOnClickListener(state == null || state != FAILED ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ReSendMessageEvent(message));
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty chat still has one item.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == list.size() ? -1 : 1;
    }

    /**
     * Holds the four views of private_letter_item, looked up once per inflated row.
     */
    static class MessageViewHolder extends BaseViewHolder {
        SimpleDraweeView avatar;
        MyTextView text;
        SimpleDraweeView image;
        MyTextView status;

        MessageViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.private_letter_avatar);
            text = (MyTextView) itemView.findViewById(R.id.private_letter_text);
            image = (SimpleDraweeView) itemView.findViewById(R.id.private_letter_image);
            status = (MyTextView) itemView.findViewById(R.id.private_letter_status);
        }
    }
}

/*
 * Connects the app to a Faye push server and keeps local conversation and message storage in step
 * with it. connect needs a session, tears down any old connection and requests the subscription
 * list. A successful answer fetches storage credentials, syncs conversations and opens the Faye
 * socket on the returned channels. Conversation sync writes server conversations to
 * ConversationDatabase and then pages missing history into MessageDatabase. Pushed chat messages
 * update ConversationStore and are stored and announced over EventBus, while media attachments are
 * downloaded to a local directory before their PrivateLetterEvent is posted.
 */
package com.calmevel.haidongnbaspace.network.im;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.calmevel.haidongnbaspace.controller.NotiComeEvent;
import com.calmevel.haidongnbaspace.model.message.ChatEvent;
import com.calmevel.haidongnbaspace.model.message.PrivateLetterEvent;
import com.calmevel.haidongnbaspace.network.NetworkConstants;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.ExecuteHelper;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaGson;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.koalahttp.OkHttpUtils;
import com.calmevel.haidongnbaspace.network.request.ConversationsRequest;
import com.calmevel.haidongnbaspace.network.request.HistoryMessageRequest;
import com.calmevel.haidongnbaspace.network.request.SubscriptionRequest;
import com.calmevel.haidongnbaspace.network.response.ConversationsResponse;
import com.calmevel.haidongnbaspace.network.response.PrivateMessageResponse;
import com.calmevel.haidongnbaspace.network.response.STSResponse;
import com.calmevel.haidongnbaspace.network.response.SubscriptionResponse;
import com.calmevel.haidongnbaspace.network.response.model.Conversation;
import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;
import com.calmevel.haidongnbaspace.persistence.ConversationDatabase;
import com.calmevel.haidongnbaspace.persistence.MessageDatabase;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.STSRequestUtils;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ws.WebSocketCall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mariotaku.okfaye.Faye;

public class WebSocketClient {

    private static WebSocketClient instance = null;

    private WebSocketCall call;
    private Faye faye;

    /**
     * Faye errors are ignored here; nothing reconnects from this listener.
     */
    private Faye.ErrorListener errorListener = new Faye.ErrorListener() {
        @Override
        public void error(IOException e, int i, String s) {
        }
    };

    /**
     * Handles every push on every subscribed channel; only the types message, notification and
     * subscribe are acted on.
     */
    private Faye.Callback<String> callback = new Faye.Callback<String>() {
        @Override
        public void callback(String s) {
            try {
                // An unparseable push only prints the JSONException; optString gives an empty
                // string for a missing type, so such a push matches no branch.
                JSONObject object = new JSONObject(s);
                String type = object.optString("type");
                String messageStr = object.optString("message");
                if ("message".equals(type)) {
                    ConversationMessage message =
                            KoalaGson.fromJson(ConversationMessage.class, messageStr);
                    // The store gets the message before its ts is normalised below, so read_ts
                    // keeps the ts as received.
                    ConversationStore.getInstance().update(message.channel, message);
                    // Drops trailing zeros, e.g. "1500.100" becomes "1500.1", before the message
                    // is written to MessageDatabase.
                    message.ts = new BigDecimal(message.ts).stripTrailingZeros().toPlainString();
                    List<ConversationMessage> messageList = new ArrayList<>();
                    // ChatEvent goes out before the message is written to MessageDatabase.
                    EventBus.getDefault().post(new ChatEvent());
                    messageList.add(message);
                    MessageDatabase.addMessage(messageList);
                    loadMedia(message);
                } else if ("notification".equals(type)) {
                    EventBus.getDefault().post(new NotiComeEvent());
                } else if ("subscribe".equals(type)) {
                    // Each channel named in a subscribe push is added to the current faye
                    // connection.
                    JSONArray subs = object.optJSONArray("subscriptions");
                    for (int i = 0; i < subs.length(); i++) {
                        subscribe(subs.getString(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Both the IM client from OkHttpUtils and the Faye host from NetworkConstants are read once,
     * when the singleton is built.
     */
    private OkHttpClient client = OkHttpUtils.getInstance().
            getIMClient();
    private Request request = new Request.Builder()
            .url(NetworkConstants.getInstance().getFayeHost()).build();

    private WebSocketClient() {

    }

    public static WebSocketClient getInstance() {
        if (instance == null) {
            synchronized (WebSocketClient.class) {
                if (instance == null) {
                    instance = new WebSocketClient();
                }
            }
        }
        return instance;
    }

    public boolean isConnected() {
        // 3 是 Faye 的已连接状态
        return faye != null && faye.getState() == 3;
    }

    public void initSubscription() {
        SubscriptionRequest request = new SubscriptionRequest();
        new RequestLogic.Builder()
                .setTaskId("initSubscription")
                .setRequest(request)
                .setListener(new KoalaTaskListener<SubscriptionResponse>() {
                    @Override
                    protected void onResponse(SubscriptionResponse result) {
                        // Any other respCode stops the chain here: no credentials, no conversation
                        // sync and no socket.
                        if (result.respCode == 0) {
                            //请求STS信息
                            STSRequestUtils.requestOss(null);
                            //初始会话
                            initConversation();
                            //初始化Faye
                            initFaye(result.subscriptions);
                        }
                    }
                })
                .build().execute();
    }

    //初始化对话
    public void initConversation() {
        ConversationsRequest request = new ConversationsRequest();
        new RequestLogic.Builder()
                .setTaskId("conversations")
                .setRequest(request)
                .setListener(new KoalaTaskListener<ConversationsResponse>() {
                    @Override
                    protected void onResponse(ConversationsResponse result) {
                        if (result.respCode == 0) {
                            List<String> allChannel = ConversationDatabase.getAllChannel();
                            // Only conversations in the answer are written; local conversations
                            // missing from it stay as they are.
                            for (Conversation c : result.conversations) {
                                if (allChannel.contains(c.channel)) {
                                    ConversationDatabase.updateConversation(c);
                                } else {
                                    ConversationDatabase.addOneConversation(c);
                                }
                            }
                            // Screens get a ChatEvent for the new conversation rows before history
                            // paging starts.
                            EventBus.getDefault().post(new ChatEvent());
                            /*------------拉取历史消息-----*/
                            saveMessage();
                        }
                    }
                })
                .build().execute();
    }

    //建立Faye连接并订阅频道
    private void initFaye(List<String> channels) {
        // Replaces whatever call and faye held; connect asks disconnect to clear the old ones
        // first.
        call = WebSocketCall.create(client, request);
        faye = Faye.create(client, call);
        FayeExtension extension = new FayeExtension();
        extension.version = "v1";
        // connect starts this chain only when getSession() is non-null, which this dereference
        // relies on.
        extension.accessToken = PreferencesStore.getInstance().getSession().token;
        faye.setExtension(extension);
        //监听器
        faye.setErrorListener(errorListener);
        for (String c : channels) {
            faye.subscribe(c, callback);
        }
    }

    //具体的订阅
    public void subscribe(String channel) {
        // Needs initFaye to have run; before that, or after disconnect, faye is null.
        faye.subscribe(channel, callback);
    }

    public void connect() {
        if (PreferencesStore.getInstance().getSession() != null) {
            // disconnect tears down on its own thread, so the new subscription request may be sent
            // before the old faye is cleared.
            disconnect();
            initSubscription();
        }
    }

    private void saveMessage() {
       // For each stored conversation, compares the ts of the server's top message with the newest
       // locally stored message and fetches history when local storage is empty or behind.
       List<Conversation> allConversation = ConversationDatabase.getAllConversation();
        for (Conversation c : allConversation) {
            String topMessageTs = c.top_message.ts;
            if (MessageDatabase.getAllMessage(c.channel, null).isEmpty()) {
                // With nothing stored, paging starts with neither before nor after and with currTs
                // set to the top message ts.
                getMessage(c.channel, null, null, topMessageTs);
            } else {
                // Element 0 is taken as the newest stored message; e.g. top "130" and local "100"
                // start a fetch after "100".
                String currentTs = MessageDatabase.getAllMessage(c.channel, null).get(0).ts;
                // Timestamps are compared as doubles, so "100" against "100.0" is not greater and
                // no fetch starts.
                if (Double.valueOf(topMessageTs) > Double.valueOf(currentTs)) {
                    if (!topMessageTs.equals(currentTs)) {
                        getMessage(c.channel, null,currentTs, currentTs);
                    }
                }
            }
        }
    }

    /**
     * Fetches up to 30 messages between before and after, then keeps paging with the last returned
     * ts as before and currTs as after.
     */
    private void getMessage(final String channel, String before, final String after, final String currTs) {
        HistoryMessageRequest request = new HistoryMessageRequest(channel);
        request.addParams("after", after);
        request.addParams("before", before);
        request.addParams("size", "30");
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("message-" + channel)
                .setListener(new KoalaTaskListener<PrivateMessageResponse>(KoalaTaskListener.MODE.BACKGROUND) {
                    @Override
                    protected void onResponse(PrivateMessageResponse result) {
                        if (result.respCode == 0) {
                            if (!result.messages.isEmpty()) {
                                for (ConversationMessage m : result.messages) {
                                    // Media is loaded for every returned message, even on a page
                                    // that is then not stored.
                                    loadMedia(m);
                                }
                                // The last message's ts drives paging: the page is stored only if
                                // that ts differs from after, and another page is requested only
                                // while it is numerically above currTs. E.g. after "100", currTs
                                // "100" and last ts "130" store the page and ask for before "130",
                                // after "100"; a page ending at "100" is neither stored nor
                                // followed.
                                String topTs = result.messages.get(result.messages.size() - 1).ts;
                                if (!topTs.equals(after)) {
                                    MessageDatabase.addMessage(result.messages);
                                }
                                if (Double.valueOf(topTs) > Double.valueOf(currTs)) {
                                    if (!topTs.equals(after)) {
                                        getMessage(channel, topTs, currTs, currTs);
                                    }
                                }
                            }
                        }
                    }

                }).build().execute();
    }

    public void disconnect() {
        // Runs on a new thread so faye.disconnect and call.cancel stay off the caller's thread;
        // disconnect returns before faye and call are cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (faye != null) {
                    faye.disconnect();
                    call.cancel();
                    call = null;
                    faye = null;
                }
            }
        }).start();
    }

    /**
     * 私信等获取的信息，如语音，需要再次获取
     * oss
     *
     * @param message
     */

    private void loadMedia(ConversationMessage message) {
        // Text is announced at once, while image, audio and video are announced only after their
        // file is downloaded; location and any other type post nothing.
        switch (message.media_type) {
            case "text":
                EventBus.getDefault().post(new PrivateLetterEvent(message.channel, message));
                break;
            case "image":
            case "audio":
            case "video":
                getMediaFromOss(message);
                break;
            case "location":
                break;
            default:
                break;
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the separator added to base
     * keeps a sibling such as /data/msg2 from passing as inside /data/msg.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    //通过OSS 获取图片等
    private void getMediaFromOss(final ConversationMessage message) {
        // Missing or expired credentials are fetched first; the download goes on in the answer.
        final STSResponse stsResponse = STSRequestUtils.validOss(new Runnable() {
            @Override
            public void run() {
                getMediaFromOss(message);
            }
        });
        if (stsResponse == null) {
            return;
        }
        final OSSClient ossClient = STSRequestUtils.initClient(stsResponse);
        ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                // The object key joins the STS directory and the attachment key, e.g. "dir" and
                // "a.jpg" give "dir/a.jpg"; the same attachment key names the local file.
                GetObjectRequest get = new GetObjectRequest(stsResponse.oss_bucket_name,
                        stsResponse.oss_dir_name + "/" + message.attachment.key);
                // 异步获取
                ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        try {
                            File dir = new File(Constants.MESSAGE_SAVE_DIR);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            InputStream inputStream = result.getObjectContent();
                            byte[] bs = new byte[1024];
                            File file = new File(dir, message.attachment.key);
                            // A key whose path leaves MESSAGE_SAVE_DIR, such as "../x", closes the
                            // stream and ends in the IOException below, so no file is written and
                            // no event is posted.
                            if (!isInsideDir(dir, file)) {
                                inputStream.close();
                                throw new IOException("Attachment key outside message directory: " + message.attachment.key);
                            }
                            OutputStream os = new FileOutputStream(file);
                            int len = -1;
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            while ((len = inputStream.read(bs)) != -1) {
                                os.write(bs, 0, len);
                            }
                            os.close();
                            inputStream.close();
                            // The event follows the write, so a listener can open the file; after
                            // any IOException it is not posted.
                            EventBus.getDefault().post(new PrivateLetterEvent(message.channel, message));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        // Failures are only logged; the message gets no event and the download is
                        // not retried.
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }
                    }
                });
            }
        });
    }
}

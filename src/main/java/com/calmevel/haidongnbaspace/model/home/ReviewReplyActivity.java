/*
 * Shows one reply in context by reusing TopicDetailActivity's list and reply bar. createHeader
 * swaps the topic header for a single title view, and load replaces the topic request and paged
 * reply requests with one request for the replies near the given reply. The response fills topicId
 * and boardId, which the inherited send path needs, and sets the adapter's highlight before adding
 * the replies. setTarget turns a null target into the highlighted reply, so the reply bar answers
 * that reply after loading and again after each sent reply.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.NearRepliesRequest;
import com.calmevel.haidongnbaspace.network.response.NearRepliesReponse;
import com.calmevel.haidongnbaspace.network.response.model.Replies;
import com.calmevel.haidongnbaspace.network.response.model.Topic;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.DisplayMetricsTools;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.views.MyTextView;

/**
 * A reply (Constants.INTENT_REPLIE_ID) in context: its topic's title, which opens the topic, and
 * the replies around it with it (or the reply it answers) highlighted; the reply bar answers that
 * reply.
 */
public class ReviewReplyActivity extends TopicDetailActivity {

    private MyTextView topicTitle;
    private Topic topic;

    @Override
    protected View createHeader(ViewGroup parent) {
        topicTitle = new MyTextView(this);
        topicTitle.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = DisplayMetricsTools.dp2px(16);
        topicTitle.setPadding(pad, pad, pad, pad);
        topicTitle.setTextSize(18);
        topicTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads topic, which is set only when the near-replies response arrives; until
                // then the title has no text.
                Intent intent = new Intent(ReviewReplyActivity.this, TopicDetailActivity.class);
                intent.putExtra(Constants.INTENT_TOOLBAR_TITLE, topic.board.name);
                intent.putExtra(Constants.INTENT_TOPIC_ID, topic.id);
                intent.putExtra(Constants.INTENT_BOARD_ID, topic.board.id);
                startActivity(intent);
            }
        });
        return topicTitle;
    }

    @Override
    protected void load() {
        toolbar.setTitle(R.string.reply);
        String replyId = getIntent().getStringExtra(Constants.INTENT_REPLIE_ID);
        new RequestLogic.Builder().setTaskId("near_replies " + replyId).setRequest(new NearRepliesRequest(replyId)).setListener(new KoalaTaskListener<NearRepliesReponse>() {
            @Override
            protected void onResponse(NearRepliesReponse result) {
                if (result.respCode == 0) {
                    topic = result.topic;
                    // Set here because sendReply does nothing while topicId is null, so replies
                    // can be sent only after this response.
                    topicId = topic.id;
                    boardId = topic.board.id;
                    topicTitle.setText(topic.title);
                    // A nested reply highlights its parent, because the list shows only top-level
                    // rows and nested replies appear as text inside their parent.
                    adapter.highlightId = result.reply.parent_id == null ? result.reply.id : result.reply.parent_id;
                    // A hasMore of "false" keeps the footer from ever requesting another page, so
                    // the nextPage of 0 is never used.
                    adapter.addReplies(result.replies, "false", 0);
                    // Called after the replies are in the list so that find can resolve the
                    // highlighted id.
                    setTarget(null);
                } else {
                    ToastUtil.show(ShowError.showError(result.respError.code));
                }
            }
        }).build().execute();
    }

    /**
     * Answering "nothing" answers the highlighted reply.
     */
    @Override
    protected void setTarget(Replies reply) {
        // If the highlighted reply is not among the loaded top-level replies, find returns null
        // and the bar answers the topic.
        super.setTarget(reply == null ? adapter.find(adapter.highlightId) : reply);
    }
}

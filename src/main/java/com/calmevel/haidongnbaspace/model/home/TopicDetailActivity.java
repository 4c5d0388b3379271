/*
 * Loads a topic by the id in the intent, binds it into a header view and pages its replies through
 * ReplyAdapter, whose footer calls back into requestReplies with the adapter's nextPage. onCreate
 * builds the toolbar, reply bar and list, then calls load; subclasses may replace load,
 * createHeader and setTarget. Once the topic arrives, bindTopic stores it in detail, which the
 * counts, reactions, menu actions, share and @-chooser read afterwards. Sending a reply attaches
 * it to target, inserts the server's copy into the adapter and resets target. Event bus
 * subscriptions, registered in onCreate and dropped in onDestroy, insert chosen @-mentions and
 * reload the topic after an update.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.model.boards.PublishBoardContentActivity;
import com.calmevel.haidongnbaspace.model.boards.TopicUpdateEvent;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.BaseRequest;
import com.calmevel.haidongnbaspace.network.request.CloseTopicRequest;
import com.calmevel.haidongnbaspace.network.request.DeleteTopicRequest;
import com.calmevel.haidongnbaspace.network.request.OpenTopicRequest;
import com.calmevel.haidongnbaspace.network.request.PublishReplyRequest;
import com.calmevel.haidongnbaspace.network.request.ReactionTopicRequest;
import com.calmevel.haidongnbaspace.network.request.RepliesRequest;
import com.calmevel.haidongnbaspace.network.request.StarTopicRequest;
import com.calmevel.haidongnbaspace.network.request.TopicDetailRequest;
import com.calmevel.haidongnbaspace.network.request.UnStarTopicRequest;
import com.calmevel.haidongnbaspace.network.response.GeneralResponse;
import com.calmevel.haidongnbaspace.network.response.PublishReplyResponse;
import com.calmevel.haidongnbaspace.network.response.ReactionTopicIdResponse;
import com.calmevel.haidongnbaspace.network.response.RepliesResponse;
import com.calmevel.haidongnbaspace.network.response.TopicDetailResponse;
import com.calmevel.haidongnbaspace.network.response.model.Reactions;
import com.calmevel.haidongnbaspace.network.response.model.Replies;
import com.calmevel.haidongnbaspace.network.response.model.User;
import com.calmevel.haidongnbaspace.utils.AvatarClickUtils;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.DisplayMetricsTools;
import com.calmevel.haidongnbaspace.utils.LoginUtils;
import com.calmevel.haidongnbaspace.utils.MyLinkMovementMethod;
import com.calmevel.haidongnbaspace.utils.PermissionUtils;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.SystemUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.calmevel.haidongnbaspace.views.MyToolbar;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A topic and its replies, paged: the body with its images and links, the reactions, the topic
 * menu (BaseActivity.setMenu) and a reply bar that answers the topic or a tapped reply, with
 * @-mentions. ReviewReplyActivity reuses the list and the reply bar.
 */
public class TopicDetailActivity extends BaseActivity {

    /**
     * Reaction names sent to the server; they are parallel by index to EMOJIS and to the count
     * order in showReactions, and the reaction views are created and read in this order.
     */
    private static final String[] EMS = {Constants.EM_THUMBSUP, Constants.EM_JOY, Constants.EM_SCREAM,
            Constants.EM_THINKING_FACE, Constants.EM_THUMBSDOWN};
    /**
     * Labels shown before each count; index i must match EMS[i].
     */
    private static final String[] EMOJIS = {"👍", "😂", "😱", "🤔", "👎"};
    /**
     * An image in a body: "![..](address)" or a bare image address.
     */
    private static final Pattern IMAGE = Pattern.compile("!\\[[^\\]]*\\]\\((\\S+?)\\)|(https?://\\S+\\.(?:jpe?g|png|gif|webp))",
            Pattern.CASE_INSENSITIVE);

    /**
     * Taken from the intent or set by a subclass; sendReply does nothing while it is null.
     */
    protected String topicId;
    /**
     * Used for the reply permission check; bindTopic overwrites the intent value with the topic's
     * board.
     */
    protected String boardId;
    protected MyToolbar toolbar;
    protected ReplyAdapter adapter;
    /**
     * The reply being answered; null answers the topic.
     */
    protected Replies target;
    private EditText input;
    /**
     * Null until requestTopic answers; the avatar click, chooseAt, sendReply and the update
     * handler check for null before using it.
     */
    private TopicDetailResponse detail;
    /**
     * Set only by this class's createHeader; bindTopic and showReactions look up the topic views
     * inside it.
     */
    private View header;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        topicId = getIntent().getStringExtra(Constants.INTENT_TOPIC_ID);
        boardId = getIntent().getStringExtra(Constants.INTENT_BOARD_ID);
        toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(getIntent().getStringExtra(Constants.INTENT_TOOLBAR_TITLE));
        input = (EditText) findViewById(R.id.et_reply);
        findViewById(R.id.tv_at).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAt();
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        RecyclerView replies = (RecyclerView) findViewById(R.id.rv_replies);
        replies.setLayoutManager(new LinearLayoutManager(this));
        // createHeader is called here, so an override runs before load and its views exist when
        // the responses arrive.
        adapter = new ReplyAdapter(createHeader(replies), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTarget((Replies) v.getTag());
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Reads nextPage when the footer fires, not when the runnable was built.
                requestReplies(adapter.nextPage);
            }
        });
        replies.setAdapter(adapter);
        EventBus.getDefault().register(atSubscription);
        EventBus.getDefault().register(updateSubscription);
        // Called last because the responses use the adapter, toolbar and header built above.
        load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(atSubscription);
        EventBus.getDefault().unregister(updateSubscription);
    }

    /**
     * The list's header: here the topic, with a row of reactions; a tap on it answers the topic.
     */
    protected View createHeader(ViewGroup parent) {
        header = getLayoutInflater().inflate(R.layout.topic_detail_header, parent, false);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null target answers the topic; ReviewReplyActivity maps null to its
                // highlighted reply instead.
                setTarget(null);
            }
        });
        header.findViewById(R.id.topic_detail_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail != null) {
                    AvatarClickUtils.clickToMyProfile(TopicDetailActivity.this, detail.user.id);
                }
            }
        });
        LinearLayout reactions = (LinearLayout) header.findViewById(R.id.topic_detail_reactions);
        // One text view per reaction, tagged with its name for reactionClick; showReactions fills
        // in the text later, so the views stay blank until the topic loads.
        for (String em : EMS) {
            MyTextView view = new MyTextView(this);
            view.setPadding(0, 0, DisplayMetricsTools.dp2px(16), 0);
            view.setTag(em);
            view.setOnClickListener(reactionClick);
            reactions.addView(view);
        }
        return header;
    }

    protected void load() {
        // The topic and page 1 of the replies are requested separately and can arrive in either
        // order.
        requestTopic();
        requestReplies(1);
    }

    private void requestTopic() {
        new RequestLogic.Builder().setTaskId("topic " + topicId).setRequest(new TopicDetailRequest(topicId)).setListener(new KoalaTaskListener<TopicDetailResponse>() {
            @Override
            protected void onResponse(TopicDetailResponse result) {
                if (result.respCode == 0) {
                    bindTopic(result);
                } else {
                    ToastUtil.show(ShowError.showError(result.respError.code));
                }
            }
        }).build().execute();
    }

    private void requestReplies(final int page) {
        RepliesRequest request = new RepliesRequest(topicId);
        request.addParams("page", String.valueOf(page));
        request.addParams("per_page", "10");
        new RequestLogic.Builder().setTaskId("replies " + topicId + " " + page).setRequest(request).setListener(new KoalaTaskListener<RepliesResponse>() {
            @Override
            protected void onResponse(RepliesResponse result) {
                if (result.respCode == 0) {
                    // nextPage becomes the page after this one, so page 1 stores 2, and meta.more
                    // decides whether the footer asks for it.
                    adapter.addReplies(result.replies, result.meta.more, page + 1);
                } else {
                    ToastUtil.show(ShowError.showError(result.respError.code));
                }
            }
        }).build().execute();
    }

    private void bindTopic(TopicDetailResponse topic) {
        // Stored first because showCounts and showMenu read detail.
        detail = topic;
        boardId = topic.board.id;
        toolbar.setTitle(topic.board.name);
        ((MyTextView) header.findViewById(R.id.topic_detail_title)).setText(topic.title);
        ((SimpleDraweeView) header.findViewById(R.id.topic_detail_avatar)).setImageURI(topic.user.avatar_url);
        ((MyTextView) header.findViewById(R.id.topic_detail_author)).setText(topic.user.username);
        ((MyTextView) header.findViewById(R.id.topic_detail_time)).setText(StringUtils.compTime(null, SystemUtils.getTime(Double.valueOf(topic.ts))));
        showBody((LinearLayout) header.findViewById(R.id.topic_detail_body), topic.body);
        showCounts();
        showReactions(topic.reactions_count, topic.my_reactions);
        showMenu();
    }

    private void showCounts() {
        ((MyTextView) header.findViewById(R.id.topic_detail_counts)).setText(getString(R.string.topic_counts, detail.views_count, detail.replies_count));
    }

    /**
     * The body's text parts, with their links, and its images; a tap on an image opens it full
     * screen.
     */
    private void showBody(LinearLayout body, String text) {
        body.removeAllViews();
        Matcher matcher = IMAGE.matcher(text);
        // start marks the end of the last image match; the text between it and the next match, or
        // the end of the body, becomes a text view.
        int start = 0;
        boolean found;
        // A do-while loop, so the pass that finds no more images still emits the trailing text.
        // For "a ![x](p.png) b" this adds the text "a", the image p.png, then the text "b"; empty
        // or whitespace-only pieces are skipped.
        do {
            found = matcher.find();
            String part = text.substring(start, found ? matcher.start() : text.length()).trim();
            if (!part.isEmpty()) {
                MyTextView view = new MyTextView(this);
                view.setTextColor(getResources().getColor(R.color.black));
                view.setText(StringUtils.textFormat(part));
                view.setOnTouchListener(MyLinkMovementMethod.getInstance());
                body.addView(view);
            }
            if (found) {
                // Group 1 is the address inside markdown image syntax and group 2 is a bare image
                // address; exactly one of them is set for each match.
                final String url = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
                SimpleDraweeView image = new SimpleDraweeView(this);
                // Uses a fixed 200dp height with fit-center scaling, because the image size is not
                // known before loading.
                image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayMetricsTools.dp2px(200)));
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                image.setImageURI(url);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TopicDetailActivity.this, TopicLoadImageActivity.class);
                        intent.putExtra(Constants.INTENT_IMG_PATH, url);
                        startActivity(intent);
                    }
                });
                body.addView(image);
                start = matcher.end();
            }
        } while (found);
    }

    private void showReactions(Reactions counts, List<String> mine) {
        // With no counts from the server, every reaction shows 0; the array order must match EMS.
        int[] numbers = counts == null ? new int[EMS.length]
                : new int[]{counts.thumbsup, counts.joy, counts.scream, counts.thinking_face, counts.thumbsdown};
        LinearLayout reactions = (LinearLayout) header.findViewById(R.id.topic_detail_reactions);
        for (int i = 0; i < EMS.length; i++) {
            // Child i is the view that createHeader added for EMS[i].
            MyTextView view = (MyTextView) reactions.getChildAt(i);
            view.setText(EMOJIS[i] + " " + numbers[i]);
            // The user's own reactions are drawn in the focus color and the others in gray.
            view.setTextColor(getResources().getColor(mine.contains(EMS[i]) ? R.color.focus : R.color.gray));
        }
    }

    /**
     * Rebuilds the menu for the topic's state; without a session only share shows.
     */
    private void showMenu() {
        // Cleared first so that items from the previous state are not kept when the topic's state
        // changes.
        toolbar.getMenu().clear();
        if (PreferencesStore.getInstance().getSession() == null) {
            setMenu(toolbar, R.menu.menu_topic, menuClick);
        } else {
            // The closed, favorited, board and author values go to setMenu to decide the items;
            // none are passed when there is no session.
            setMenu(toolbar, R.menu.menu_topic, new MenuSetEvent(detail.closed, detail.favorited, detail.board.id, detail.user.id), menuClick);
        }
    }

    private View.OnClickListener reactionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReactionTopicRequest request = new ReactionTopicRequest(topicId);
            // The tag set in createHeader names the reaction; the response returns fresh counts
            // and the user's own reactions for the whole row.
            request.addParams("name", (String) v.getTag());
            new RequestLogic.Builder().setTaskId("reaction " + topicId).setRequest(request).setListener(new KoalaTaskListener<ReactionTopicIdResponse>() {
                @Override
                protected void onResponse(ReactionTopicIdResponse result) {
                    if (result.respCode == 0) {
                        showReactions(result.reactions_count, result.my_reactions);
                    } else {
                        ToastUtil.show(ShowError.showError(result.respError.code));
                    }
                }
            }).build().execute();
        }
    };

    private Toolbar.OnMenuItemClickListener menuClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Star and unstar keep the closed state, and close and open keep the favorited state,
            // because topicAction writes both fields on success.
            switch (item.getItemId()) {
                case R.id.action_starred:
                    topicAction(new StarTopicRequest(topicId), detail.closed, true);
                    break;
                case R.id.action_unstarred:
                    topicAction(new UnStarTopicRequest(topicId), detail.closed, false);
                    break;
                case R.id.action_close:
                    topicAction(new CloseTopicRequest(topicId), true, detail.favorited);
                    break;
                case R.id.action_open:
                    topicAction(new OpenTopicRequest(topicId), false, detail.favorited);
                    break;
                case R.id.action_delete:
                    askDelete();
                    break;
                case R.id.action_edit:
                    Intent edit = new Intent(TopicDetailActivity.this, PublishBoardContentActivity.class);
                    // The whole detail response is passed to the editor.
                    edit.putExtra(Constants.INTENT_TOPIC_EDIT, detail);
                    startActivity(edit);
                    break;
                case R.id.action_move:
                    Intent move = new Intent(TopicDetailActivity.this, MoveTopicActivity.class);
                    move.putExtra(Constants.INTENT_TOPIC_ID, topicId);
                    startActivity(move);
                    break;
                case R.id.action_share:
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    // Shares the title and body as plain text, separated by a newline.
                    share.putExtra(Intent.EXTRA_TEXT, detail.title + "\n" + detail.body);
                    // The two-argument form skips BaseActivity.startActivity, which needs a component.
                    startActivity(Intent.createChooser(share, getString(R.string.share)), null);
                    break;
            }
            // Every item is reported as handled, including ids not listed above.
            return true;
        }
    };

    /**
     * Sends a star, unstar, close or open; on success the topic takes the given state.
     */
    private void topicAction(BaseRequest request, final boolean closed, final boolean favorited) {
        new RequestLogic.Builder().setTaskId("topic_action " + topicId).setRequest(request).setListener(new KoalaTaskListener<GeneralResponse>() {
            @Override
            protected void onResponse(GeneralResponse result) {
                if (result.respCode == 0) {
                    // Local state changes only after the server accepts the action, and then the
                    // menu is rebuilt from the new state.
                    detail.closed = closed;
                    detail.favorited = favorited;
                    showMenu();
                    ToastUtil.show(R.string.success);
                } else {
                    ToastUtil.show(ShowError.showError(result.respError.code));
                }
            }
        }).build().execute();
    }

    private void askDelete() {
        new AlertDialog.Builder(this).setMessage(R.string.delete_topic_ask).setNegativeButton(R.string.back, null)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RequestLogic.Builder().setTaskId("delete_topic " + topicId).setRequest(new DeleteTopicRequest(topicId)).setListener(new KoalaTaskListener<GeneralResponse>() {
                            @Override
                            protected void onResponse(GeneralResponse result) {
                                if (result.respCode == 0) {
                                    // Posted before finish, carrying the detail as it was loaded
                                    // here.
                                    EventBus.getDefault().post(new TopicDeleteEvent(detail));
                                    ToastUtil.show(R.string.delete_success);
                                    finish();
                                } else {
                                    ToastUtil.show(ShowError.showError(result.respError.code));
                                }
                            }
                        }).build().execute();
                    }
                }).show();
    }

    protected void setTarget(Replies reply) {
        target = reply;
        // The hint names the user being answered.
        input.setHint(reply == null ? getString(R.string.reply_hint) : getString(R.string.reply_to, reply.user.username));
    }

    /**
     * Opens the @-chooser with this screen's tag and the users seen here.
     */
    private void chooseAt() {
        // Lists the topic author first, then each top-level reply's author in list order;
        // duplicates are kept, and the authors of nested replies are not included.
        ArrayList<User> users = new ArrayList<>();
        if (detail != null) {
            users.add(detail.user);
        }
        for (Replies reply : adapter.list) {
            users.add(reply.user);
        }
        Intent intent = new Intent(this, AtChooseActivity.class);
        // The hash code tags the request so that only this activity's atSubscription acts on the
        // chosen user.
        intent.putExtra(Constants.INTENT_AT_TAG, hashCode());
        intent.putExtra(Constants.INTENT_AT_LIST, users);
        startActivity(intent);
    }

    private void sendReply() {
        String body = input.getText().toString().trim();
        // The checks run in order: empty text or no topic yet does nothing, no session opens
        // login, and a missing create_reply permission for boardId shows a message.
        if (body.isEmpty() || topicId == null) {
            return;
        }
        if (PreferencesStore.getInstance().getSession() == null) {
            LoginUtils.LoginActivity();
            return;
        }
        if (!PermissionUtils.checkPermission(boardId, PreferencesStore.getInstance().getUserRoles().create_reply)) {
            ToastUtil.show(R.string.no_permission_reply);
            return;
        }
        // Captured so the response attaches the reply to the target chosen at send time, even if
        // the user picks another target meanwhile.
        final Replies parent = target;
        PublishReplyRequest request = new PublishReplyRequest(topicId);
        request.addParams("body", body);
        request.addParams("parent_id", parent == null ? null : parent.id);
        new RequestLogic.Builder().setTaskId("reply " + topicId).setRequest(request).setListener(new KoalaTaskListener<PublishReplyResponse>() {
            @Override
            protected void onResponse(PublishReplyResponse result) {
                if (result.respCode == 0) {
                    // The server's response is converted to a Replies and added at the end of the
                    // list or under its parent.
                    adapter.addReply(Replies.clone(result), parent);
                    // Only top-level replies change the topic's count; a nested reply raises its
                    // parent's replies_count inside addReply.
                    if (detail != null && parent == null) {
                        detail.replies_count++;
                        showCounts();
                    }
                    input.setText("");
                    // Resets the bar to answering the topic, which ReviewReplyActivity resolves to
                    // its highlighted reply.
                    setTarget(null);
                    ToastUtil.show(R.string.reply_success);
                } else {
                    ToastUtil.show(ShowError.showError(result.respError.code));
                }
            }
        }).build().execute();
    }

    private Subscription<AtChooseEvent> atSubscription = new Subscription<AtChooseEvent>() {
        @Override
        public void handleMessage(AtChooseEvent event) {
            if (event.tag == TopicDetailActivity.this.hashCode()) {
                // Inserts the mention at the cursor; getSelectionStart returns -1 when there is no
                // cursor, so max places it at the start.
                input.getText().insert(Math.max(input.getSelectionStart(), 0), "@" + event.user.username + " ");
            }
        }
    };

    private Subscription<TopicUpdateEvent> updateSubscription = new Subscription<TopicUpdateEvent>() {
        @Override
        public void handleMessage(TopicUpdateEvent event) {
            // Only an update to the topic shown here triggers a reload, and only after the topic
            // has first loaded.
            if (detail != null && detail.id.equals(event.response.id)) {
                requestTopic();
            }
        }
    };
}

/*
 * Runs a user search and a topic search for each SearchEvent posted while the fragment's view
 * exists, and shows both result sets in one RecyclerView. A response is accepted only if its q
 * parameter still equals the current query and the fragment is added. It is then appended to users
 * or topics, and showRows rebuilds the flat rows list with a heading string before each non-empty
 * group. The adapter binds each row into a single text view and stores the row object as a tag,
 * which the shared click listener reads to open a profile or a topic.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseFragment;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.SearchTopicRequest;
import com.calmevel.haidongnbaspace.network.request.SearchUserRequest;
import com.calmevel.haidongnbaspace.network.response.SearchTopicReponse;
import com.calmevel.haidongnbaspace.network.response.SearchUserResponse;
import com.calmevel.haidongnbaspace.network.response.model.SearchTopic;
import com.calmevel.haidongnbaspace.network.response.model.User;
import com.calmevel.haidongnbaspace.utils.AvatarClickUtils;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches users and topics for the text of a SearchEvent and lists the first page of each under
 * a heading. A user opens the profile, a topic its detail screen.
 */
public class SearchFragment extends BaseFragment {
    /**
     * Typed as Object so their contents can be added to rows unchanged.
     */
    private List<Object> users = new ArrayList<>();
    private List<Object> topics = new ArrayList<>();
    /**
     * Rows: heading strings, User and SearchTopic, rebuilt from users and topics.
     */
    private List<Object> rows = new ArrayList<>();
    private String query;
    private RecyclerView recyclerView;
    private MyTextView empty;

    /**
     * Headings also get this listener, but they carry a String tag, so tapping one does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object row = v.getTag(R.id.icc_rv_click_id);
            if (row instanceof User) {
                AvatarClickUtils.clickToMyProfile(getActivity(), ((User) row).id);
            } else if (row instanceof SearchTopic) {
                // A search result carries no board; the detail screen takes it from the topic.
                Intent intent = new Intent();
                intent.setClass(getActivity(), TopicDetailActivity.class);
                intent.putExtra("intent_topic_id", ((SearchTopic) row).id);
                startActivity(intent);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        empty = (MyTextView) view.findViewById(R.id.search_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads rows directly, so it can be attached before any results exist.
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The same instance is added again each time search opens; it starts empty.
        users.clear();
        topics.clear();
        rows.clear();
        // Registered here and unregistered in onDestroyView, so the fragment subscribes only while
        // its view exists.
        EventBus.getDefault().register(searchSubscription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(searchSubscription);
    }

    private Subscription<SearchEvent> searchSubscription = new Subscription<SearchEvent>() {
        @Override
        public void handleMessage(SearchEvent event) {
            // An empty search sends no request (the server requires q).
            if (StringUtils.isEmpty(event.text.trim())) {
                ToastUtil.show(R.string.input_null);
                return;
            }
            // Both requests read this field for their q parameter, and their responses are
            // compared against it later.
            query = event.text.trim();
            // The old results are cleared, but the visible rows stay until one of the new
            // responses calls showRows.
            users.clear();
            topics.clear();
            // The two requests run independently; whichever answers first is shown alone until the
            // other arrives.
            searchUsers();
            searchTopics();
        }
    };

    private void searchUsers() {
        SearchUserRequest request = new SearchUserRequest();
        request.addParams("q", query);
        request.addParams("page", "1");
        request.addParams("per_page", "10");
        new RequestLogic.Builder().setTaskId("search users").setRequest(request).setListener(new KoalaTaskListener<SearchUserResponse>() {
            @Override
            protected void onResponse(SearchUserResponse result) {
                // An answer to an older query, or one after search closed, is dropped.
                if (result.respCode == 0 && isAdded() && query.equals(result.baseRequest.getParams().get("q"))) {
                    users.addAll(result.users);
                    showRows();
                }
            }
        }).build().execute();
    }

    private void searchTopics() {
        SearchTopicRequest request = new SearchTopicRequest();
        request.addParams("q", query);
        request.addParams("page", "1");
        request.addParams("per_page", "10");
        new RequestLogic.Builder().setTaskId("search topics").setRequest(request).setListener(new KoalaTaskListener<SearchTopicReponse>() {
            @Override
            protected void onResponse(SearchTopicReponse result) {
                // A failed response leaves rows and the empty view unchanged and shows no error
                // message.
                if (result.respCode == 0 && isAdded() && query.equals(result.baseRequest.getParams().get("q"))) {
                    topics.addAll(result.topics);
                    showRows();
                }
            }
        }).build().execute();
    }

    /**
     * Users always come before topics, whichever response arrived first; for example, 2 users and
     * 3 topics give 7 rows: a heading, 2 users, a heading and 3 topics.
     */
    private void showRows() {
        rows.clear();
        if (!users.isEmpty()) {
            rows.add(getString(R.string.search_user));
            rows.addAll(users);
        }
        if (!topics.isEmpty()) {
            rows.add(getString(R.string.search_topic));
            rows.addAll(topics);
        }
        // Shown only when both groups are empty after a response.
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, whose root must be a MyTextView because
            // onBindViewHolder casts itemView to it.
            View view = LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.item_search, parent, false);
            view.setOnClickListener(onClickListener);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            MyTextView text = (MyTextView) holder.itemView;
            // The tag is set again on every bind because recycled views move between rows.
            text.setTag(R.id.icc_rv_click_id, row);
            if (row instanceof User) {
                text.setText(((User) row).username);
                text.setTextColor(getResources().getColor(R.color.black));
            } else if (row instanceof SearchTopic) {
                text.setText(((SearchTopic) row).title);
                text.setTextColor(getResources().getColor(R.color.black));
            } else {
                // Anything that is neither a User nor a SearchTopic is one of the heading strings
                // added by showRows, shown in gray.
                text.setText((String) row);
                text.setTextColor(getResources().getColor(R.color.gray));
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    };
}

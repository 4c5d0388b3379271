/*
 * Lets the user pick someone to mention. An empty query shows the users from AtUserDatabase
 * followed by those passed in the intent; a non-empty query asks the server for the first 20
 * matches. showUsers rebuilds the list each time and drops repeated ids, so a user both stored and
 * passed appears once. Tapping a row stores the user in AtUserDatabase, posts AtChooseEvent and
 * closes the screen.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.SearchUserRequest;
import com.calmevel.haidongnbaspace.network.response.SearchUserResponse;
import com.calmevel.haidongnbaspace.network.response.model.User;
import com.calmevel.haidongnbaspace.persistence.AtUserDatabase;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.DisplayMetricsTools;
import com.calmevel.haidongnbaspace.utils.ShowError;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.calmevel.haidongnbaspace.views.MyToolbar;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Chooses a user to @-mention: the recently chosen users and those of Constants.INTENT_AT_LIST,
 * or the users found by the typed name. A choice is remembered and posts AtChooseEvent with the
 * caller's INTENT_AT_TAG.
 */
public class AtChooseActivity extends BaseActivity {

    private LinearLayout userList;
    private EditText search;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_choose);
        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle(R.string.choose_at_user);
        userList = (LinearLayout) findViewById(R.id.at_user_list);
        search = (EditText) findViewById(R.id.et_search_user);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke either starts a search or returns to the
                // local list.
                searchUser(s.toString().trim());
            }
        });
        // Shows the local list before anything is typed.
        searchUser("");
    }

    @SuppressWarnings("unchecked")
    private void searchUser(final String q) {
        if (q.isEmpty()) {
            List<User> users = AtUserDatabase.getAllAtUSer();
            List<User> given = (List<User>) getIntent().getSerializableExtra(Constants.INTENT_AT_LIST);
            if (given != null) {
                // Appended after the stored users, so for a repeated id showUsers keeps the stored
                // entry.
                users.addAll(given);
            }
            showUsers(users);
            return;
        }
        SearchUserRequest request = new SearchUserRequest();
        request.addParams("q", q);
        request.addParams("page", "1");
        request.addParams("per_page", "20");
        // The task id includes the query, so each query gets its own id, for example "search_users
        // tom".
        new RequestLogic.Builder().setTaskId("search_users " + q).setRequest(request).setListener(new KoalaTaskListener<SearchUserResponse>() {
            @Override
            protected void onResponse(SearchUserResponse result) {
                if (result.respCode != 0) {
                    ToastUtil.show(ShowError.showError(result.respError.code));
                } else if (q.equals(search.getText().toString().trim())) {
                    showUsers(result.users);
                }
            }
        }).build().execute();
    }

    /**
     * One row per user, the first of each id only.
     */
    private void showUsers(List<User> users) {
        userList.removeAllViews();
        Set<String> ids = new HashSet<>();
        int pad = DisplayMetricsTools.dp2px(16);
        for (final User user : users) {
            // Set.add returns false for an id already seen, so only the first row per id is kept.
            if (!ids.add(user.id)) {
                continue;
            }
            MyTextView row = new MyTextView(this);
            row.setPadding(pad, pad, pad, pad);
            row.setText(user.username);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the event is posted, so the user appears in the recent list
                    // the next time the query is empty.
                    AtUserDatabase.addAtUSer(user.id, user.username);
                    // The caller's INTENT_AT_TAG is passed back unchanged, or 0 if the intent has
                    // none.
                    EventBus.getDefault().post(new AtChooseEvent(user, getIntent().getIntExtra(Constants.INTENT_AT_TAG, 0)));
                    finish();
                }
            });
            userList.addView(row);
        }
    }
}

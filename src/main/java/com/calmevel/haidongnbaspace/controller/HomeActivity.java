package com.calmevel.haidongnbaspace.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.home.HomeFragment;
import com.calmevel.haidongnbaspace.model.home.MoveTopicActivity;
import com.calmevel.haidongnbaspace.model.message.MessageFragment;
import com.calmevel.haidongnbaspace.model.message.NotifyShowEvent;
import com.calmevel.haidongnbaspace.model.my.MyFragment;
import com.calmevel.haidongnbaspace.model.my.SessionEvent;
import com.calmevel.haidongnbaspace.network.handler.RequestLogic;
import com.calmevel.haidongnbaspace.network.im.WebSocketClient;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaTaskListener;
import com.calmevel.haidongnbaspace.network.request.UserRolesRequest;
import com.calmevel.haidongnbaspace.network.response.UserRolesResponse;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyTextView;

/**
 * The launcher: the Home, Messages and My tabs, whose fragments are added once and then shown and
 * hidden, and the floating button that starts publishing (on the Home tab). The "MyFragment"
 * extra opens the My tab.
 */
public class HomeActivity extends BaseActivity {
    private MyTextView[] tabs;
    private FloatingActionButton fab;
    private Fragment current;
    private int currentTab;
    /**
     * The Messages tab shows MessageFragment or, after a NotifyShowEvent, the fragment it names.
     */
    private String messageFragmentName = MessageFragment.class.getName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tabs = new MyTextView[]{(MyTextView) findViewById(R.id.tab_home),
                (MyTextView) findViewById(R.id.tab_message), (MyTextView) findViewById(R.id.tab_my)};
        for (MyTextView tab : tabs) {
            tab.setOnClickListener(onClickListener);
        }
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a topic id MoveTopicActivity lets the user choose the board to publish in.
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, MoveTopicActivity.class);
                startActivity(intent);
            }
        });
        EventBus.getDefault().register(fabShowEventSubscription);
        EventBus.getDefault().register(notifyShowEventSubscription);
        EventBus.getDefault().register(sessionEventSubscription);
        switchTab(getIntent().getStringExtra("MyFragment") != null ? 2 : 0);
        // A session stored by an earlier run: connect IM and load the roles again.
        if (PreferencesStore.getInstance().getSession() != null) {
            WebSocketClient.getInstance().connect();
            requestUserRoles();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(fabShowEventSubscription);
        EventBus.getDefault().unregister(notifyShowEventSubscription);
        EventBus.getDefault().unregister(sessionEventSubscription);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getStringExtra("MyFragment") != null) {
            switchTab(2);
        }
    }

    @Override
    public void onBackPressed() {
        HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        if (currentTab == 0 && home.inSearch()) {
            home.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_home:
                    switchTab(0);
                    break;
                case R.id.tab_message:
                    switchTab(1);
                    break;
                case R.id.tab_my:
                    switchTab(2);
                    break;
            }
        }
    };

    /**
     * Shows tab 0 (Home), 1 (Messages) or 2 (My), highlights its label and shows the floating
     * button only on Home.
     */
    private void switchTab(int tab) {
        currentTab = tab;
        showFragment(tab == 0 ? HomeFragment.class.getName() : tab == 1 ? messageFragmentName : MyFragment.class.getName());
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.focus : R.color.gray));
        }
        fab.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the current fragment and shows the named one, adding it (tagged with its class name)
     * the first time.
     */
    private void showFragment(String name) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(name);
        if (fragment == current && fragment != null) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment == null) {
            fragment = Fragment.instantiate(this, name);
            transaction.add(R.id.fragment_content, fragment, name);
        } else {
            transaction.show(fragment);
        }
        // Committed now, so the next lookup by tag finds the fragment.
        transaction.commitNowAllowingStateLoss();
        current = fragment;
    }

    private void requestUserRoles() {
        new RequestLogic.Builder().setTaskId("user roles").setRequest(new UserRolesRequest()).setListener(new KoalaTaskListener<UserRolesResponse>() {
            @Override
            protected void onResponse(UserRolesResponse result) {
                if (result.respCode == 0) {
                    PreferencesStore.getInstance().saveUserRoles(result);
                }
            }
        }).build().execute();
    }

    private Subscription<FabShowEvent> fabShowEventSubscription = new Subscription<FabShowEvent>() {
        @Override
        public void handleMessage(FabShowEvent event) {
            fab.setVisibility(event.isShow && currentTab == 0 ? View.VISIBLE : View.GONE);
        }
    };

    private Subscription<NotifyShowEvent> notifyShowEventSubscription = new Subscription<NotifyShowEvent>() {
        @Override
        public void handleMessage(NotifyShowEvent event) {
            messageFragmentName = event.fragmentName;
            switchTab(1);
        }
    };

    /**
     * A login (or a profile update) loads the roles again; a logout has nothing to load.
     */
    private Subscription<SessionEvent> sessionEventSubscription = new Subscription<SessionEvent>() {
        @Override
        public void handleMessage(SessionEvent event) {
            if (PreferencesStore.getInstance().getSession() != null) {
                requestUserRoles();
            }
        }
    };
}

/*
 * Builds the conversation list of the message tab. The toolbar menu posts NotifyShowEvent with
 * MessageFragment's class name, and the RecyclerView is filled by ChatAdapter. Once the view
 * exists, the fragment subscribes to ChatEvent and asks WebSocketClient for conversations; each
 * ChatEvent swaps in a fresh adapter. The subscription lives from onViewCreated to onDestroyView,
 * matching the view it updates.
 */
package com.calmevel.haidongnbaspace.model.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseFragment;
import com.calmevel.haidongnbaspace.network.im.WebSocketClient;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyToolbar;

/**
 * The private-letter half of the message tab: one row per conversation. ChatAdapter reads its list
 * once, so every ChatEvent sets a new adapter.
 */
public class ChatFragment extends BaseFragment {

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        MyToolbar myToolbar = (MyToolbar) view.findViewById(R.id.toolbar);
        myToolbar.setTitle(getString(R.string.message));
        // Returns true for any item, so every entry of menu_chat posts the same event.
        myToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                EventBus.getDefault().post(new NotifyShowEvent(MessageFragment.class.getName()));
                return true;
            }
        });
        myToolbar.inflateMenu(R.menu.menu_chat);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_chat_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first adapter shows whatever ChatAdapter finds at this moment, until the first
        // ChatEvent replaces it.
        recyclerView.setAdapter(new ChatAdapter(getActivity()));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Subscribing before the request below means its answer cannot arrive unheard.
        EventBus.getDefault().register(chatEventSubscription);
        // Asks the server for the conversations again; the answer posts a ChatEvent.
        WebSocketClient.getInstance().initConversation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onViewCreated, so events stop before recyclerView belongs to
        // a destroyed view.
        EventBus.getDefault().unregister(chatEventSubscription);
    }

    /**
     * One instance per fragment, so the same object is registered and unregistered each time the
     * view is rebuilt.
     */
    private Subscription<ChatEvent> chatEventSubscription = new Subscription<ChatEvent>() {
        @Override
        public void handleMessage(ChatEvent event) {
            recyclerView.setAdapter(new ChatAdapter(getActivity()));
        }
    };
}

/*
 * Builds the "my" tab: a RecyclerView whose rows are a header, menu items and blank spacer rows,
 * chosen by whether a session is stored. Clicks go through one shared listener that reads each
 * row's model from the view tag and starts the matching screen. When the view is created, and
 * whenever the fragment is shown again, it fetches user info if a session exists and stores it on
 * success. A SessionEvent subscription lives from onViewCreated to onDestroyView and rebuilds and
 * redraws the whole list on each event.
 */
package com.calmevel.haidongnbaspace.model.my;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.calmevel.haidongnbaspace.network.request.GetUserInfoRequest;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.utils.DisplayMetricsTools;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.ToastUtil;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyToolbar;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment {
    private MyAdapter adapter;

    /**
     * Shared by every holder. The row model comes from the tag set at the end of onBindViewHolder.
     * An untagged view gives null, which matches neither branch, so the click does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MyBaseItem item = (MyBaseItem) view.getTag();
            if (item instanceof MyHeader) {
                // The header checks the stored user id, not the session that build and
                // onBindViewHolder test. An empty id opens login, and any other id opens the
                // profile.
                if (StringUtils.isEmpty(PreferencesStore.getInstance().getUserInfo().id)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginHomeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyProfileActivity.class);
                    startActivity(intent);
                }
            } else if (item instanceof MyItem) {
                // Items are told apart only by their localized title, so these comparisons must
                // use the same string resources as build.
                if (((MyItem) item).title.equals(getString(R.string.starred))) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FavTopicActivity.class);
                    startActivity(intent);
                } else if (((MyItem) item).title.equals(getString(R.string.setting))) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SettingActivity.class);
                    startActivity(intent);
                } else if (((MyItem) item).title.equals(getString(R.string.phone)) || ((MyItem) item).title.equals(getString(R.string.weibo)) || ((MyItem) item).title.equals(getString(R.string.wechat))) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UnBindActivity.class);
                    intent.putExtra("intent_unbind_type", ((MyItem) item).title);
                    intent.putExtra("intent_isBind", ((MyItem) item).isBind);
                    startActivity(intent);
                } else if (((MyItem) item).title.equals(getString(R.string.drafts))) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DraftsActivity.class);
                    startActivity(intent);
                } else if (((MyItem) item).title.equals(getString(R.string.about))) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AboutOurActivity.class);
                    startActivity(intent);
                } else {
                    // Fallback for any title not matched above: it only shows the title as a
                    // toast.
                    ToastUtil.show(((MyItem) item).title);
                }
            }
        }
    };

    /**
     * Rebuilds the rows from the current session and redraws everything. adapter is assigned in
     * onCreateView, which runs before onViewCreated registers this subscription.
     */
    private Subscription<SessionEvent> subscription = new Subscription<SessionEvent>() {
        @Override
        public void handleMessage(SessionEvent event) {
            adapter.build();
            adapter.notifyDataSetChanged();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.fragment_my_rv);
        // The constructor calls build, so the first rows reflect the session as it is when the
        // view is created.
        adapter = new MyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        MyToolbar toolbar = (MyToolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.my));
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so events reach this adapter only while its
        // view exists.
        EventBus.getDefault().register(subscription);
        getUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(subscription);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-fetches user info each time the fragment becomes visible again after being hidden.
        if (!hidden) {
            getUserInfo();
        }
    }

    /**
     * Does nothing without a session. Only a respCode of 0 saves the response as user info, and
     * other codes are ignored. It never touches the adapter itself.
     */
    private void getUserInfo() {
        if (PreferencesStore.getInstance().getSession() != null) {
            GetUserInfoRequest request = new GetUserInfoRequest();
            new RequestLogic.Builder().setTaskId("GetUserInfo").setRequest(request).setListener(new KoalaTaskListener<SessionResponse>() {
                @Override
                protected void onResponse(SessionResponse result) {
                    if (result.respCode == 0) {
                        PreferencesStore.getInstance().saveUserInfo(result);
                    }
                }
            }).build().execute();
        }
    }

    /**
     * Adapter over a flat list of row models. Each row's view type is the model's type field.
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<MyBaseItem> list = new ArrayList<>();

        MyAdapter() {
            build();
        }

        /**
         * With a session there are 11 rows: header, drafts, starred, a 36dp spacer, phone, wechat,
         * weibo, another 36dp spacer, setting, about and a 99dp spacer. Without a session there
         * are 4 rows: header, setting, about and the 99dp spacer.
         */
        public void build() {
            // Clearing first keeps repeated calls from the subscription from duplicating rows.
            list.clear();
            list.add(new MyHeader());
            if (PreferencesStore.getInstance().getSession() != null) {
                list.add(new MyItem(R.mipmap.ic_drafts, getString(R.string.drafts)));
                list.add(new MyItem(R.mipmap.ic_starred, getString(R.string.starred)));
                list.add(new MySlider(DisplayMetricsTools.dp2px(36.0F)));
                list.add(new MyItem(R.mipmap.ic_phone, getString(R.string.phone)));
                list.add(new MyItem(R.mipmap.ic_wechat, getString(R.string.wechat)));
                list.add(new MyItem(R.mipmap.ic_weibo, getString(R.string.weibo)));
                list.add(new MySlider(DisplayMetricsTools.dp2px(36.0F)));
            }
            list.add(new MyItem(R.mipmap.ic_setting, getString(R.string.setting)));
            list.add(new MyItem(R.mipmap.ic_info, getString(R.string.about)));
            list.add(new MySlider(DisplayMetricsTools.dp2px(99.0F)));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Holder stays null for any other type.
            RecyclerView.ViewHolder holder = null;
            // The spacer is a bare View. Its height and background are set later in
            // onBindViewHolder.
            switch (viewType) {
                case MyBaseItem.TYPE_HEADER:
                    holder = new MyHeaderViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.my_header, parent, false));
                    break;
                case MyBaseItem.TYPE_ITEM:
                    holder = new MyItemViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.my_item, parent, false));
                    break;
                case MyBaseItem.TYPE_SLIDER:
                    holder = new MySliderViewHolder(new View(MainApplication.getApp()));
                    break;
            }
            if (holder != null) {
                // The click listener is attached once per holder, not on every bind.
                holder.itemView.setOnClickListener(onClickListener);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyHeaderViewHolder) {
                // The session decides the header content. Stored user info is read only when a
                // session exists.
                if (PreferencesStore.getInstance().getSession() == null) {
                    ((MyHeaderViewHolder) holder).avatar.setImageURI("");
                    ((MyHeaderViewHolder) holder).name.setText(getString(R.string.login));
                    ((MyHeaderViewHolder) holder).op.setText(getString(R.string.login_op));
                    ((MyHeaderViewHolder) holder).avatar.setImageURI("");
                } else {
                    // Uses the stored user info that getUserInfo refreshes, and the header then
                    // offers to view the profile.
                    SessionResponse response = PreferencesStore.getInstance().getUserInfo();
                    ((MyHeaderViewHolder) holder).avatar.setImageURI(response.avatar.url);
                    ((MyHeaderViewHolder) holder).name.setText(response.username);
                    ((MyHeaderViewHolder) holder).op.setText(getString(R.string.login_view_profile));
                }
            } else if (holder instanceof MyItemViewHolder) {
                MyItem item = (MyItem) list.get(position);
                // SRC_ATOP keeps the icon's alpha shape and paints it black.
                Drawable drawable = getResources().getDrawable(item.resId);
                drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
                ((MyItemViewHolder) holder).icon.setImageDrawable(drawable);
                ((MyItemViewHolder) holder).title.setText(item.title);
                // Only phone, wechat and weibo get a tag in MyItem, so only those rows can show a
                // bind status.
                if (StringUtils.isEmpty(item.tag)) {
                    ((MyItemViewHolder) holder).status.setVisibility(View.GONE);
                } else {
                    ((MyItemViewHolder) holder).status.setVisibility(View.VISIBLE);
                    if (support(item.tag)) {
                        // isBind is written onto the model here, and the click listener reads it
                        // later. It holds the result of the row's latest bind.
                        item.isBind = true;
                        ((MyItemViewHolder) holder).status.setText(getString(R.string.bind));
                        ((MyItemViewHolder) holder).status.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        item.isBind = false;
                        ((MyItemViewHolder) holder).status.setText(getString(R.string.unbind));
                        ((MyItemViewHolder) holder).status.setTextColor(getResources().getColor(R.color.red));
                    }
                }
            } else if (holder instanceof MySliderViewHolder) {
                MySlider slider = (MySlider) list.get(position);
                // The height comes from the slider model, a pixel value that build computes with
                // dp2px from 36 or 99 dp.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, slider.height);
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.bg));
                holder.itemView.setLayoutParams(lp);
            }
            // Every row type is tagged, so the shared click listener can find its model.
            holder.itemView.setTag(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public int getItemViewType(int position) {
            return list.get(position).type;
        }

        /**
         * Scans the stored user's login_methods for an exact match and stops at the first one. For
         * example, the tag "wechat" returns true if "wechat" is in that list.
         */
        private boolean support(String tag) {
            boolean found = false;
            SessionResponse sessionResponse = PreferencesStore.getInstance().getUserInfo();
            for (int i = 0; i < sessionResponse.login_methods.size(); i++) {
                if (sessionResponse.login_methods.get(i).equals(tag)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }
}

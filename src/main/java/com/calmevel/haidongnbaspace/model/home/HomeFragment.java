/*
 * Hosts three swipeable tab pages in a ViewPager, under a tab row whose underline slider follows
 * the swipe. It swaps the tab content for a search page whenever a SearchShowEvent arrives.
 * onCreateView builds the pager, sends tab taps to page changes, and sends page changes to the tab
 * colors and the slider position. onViewCreated sizes the slider and subscribes to the bus, and
 * onDestroyView unsubscribes. Taps, swipes and the slider all go through the ViewPager, so its
 * listener is the single place that keeps the tab colors and the slider in step with the current
 * page.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseFragment;
import com.calmevel.haidongnbaspace.controller.SearchShowEvent;
import com.calmevel.haidongnbaspace.utils.DisplayMetricsTools;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.calmevel.haidongnbaspace.views.SearchToolbar;

public class HomeFragment extends BaseFragment {
    /**
     * One third of the screen width, which is the width of one tab; computed once, when the class
     * is loaded.
     */
    private static final int sliderW = DisplayMetricsTools.getWidthPixels() /3;
    private MyTextView home,newest,reply;
    private View slider;
    private SearchToolbar toolbar;
    private FrameLayout search_layout;
    private ViewPager viewPager;
    private RelativeLayout content_layout;
    /**
     * Base left offset of the slider in pixels, added to the swipe offset; at 0 the slider starts
     * flush with the left edge.
     */
    private int margin = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        slider = root.findViewById(R.id.tab_slider_view);

        viewPager = (ViewPager) root.findViewById(R.id.tab_slider_view_page);
        // A limit of 3 reaches every other page from any of the three, so no tab page is torn down
        // while swiping between them.
        viewPager.setOffscreenPageLimit(3);
        toolbar = (SearchToolbar) root.findViewById(R.id.toolbar);
        search_layout = (FrameLayout) root.findViewById(R.id.search_layout);
        content_layout = (RelativeLayout) root.findViewById(R.id.content_layout);
        viewPager.setAdapter(new HomePageAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Slider left edge = margin + sliderW * (position + positionOffset), and only the
                // fractional part is cast to int. On a 1080-pixel screen sliderW is 360, so
                // halfway from page 1 to page 2 (position 1, offset 0.5) gives 180 + 360 = 540.
                int slideOffset = (int) ( sliderW * positionOffset);
                slideOffset += sliderW* position;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slider.getLayoutParams();
                lp.leftMargin = margin + slideOffset;
                slider.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one tab gets the focus color and the other two turn gray; a position
                // outside 0..2 changes nothing.
                switch (position){
                    case 0:
                        home.setTextColor(getResources().getColor(R.color.focus));
                        newest.setTextColor(getResources().getColor(R.color.gray));
                        reply.setTextColor(getResources().getColor(R.color.gray));
                        break;
                    case 1:
                        home.setTextColor(getResources().getColor(R.color.gray));
                        newest.setTextColor(getResources().getColor(R.color.focus));
                        reply.setTextColor(getResources().getColor(R.color.gray));
                        break;
                    case 2:
                        home.setTextColor(getResources().getColor(R.color.gray));
                        newest.setTextColor(getResources().getColor(R.color.gray));
                        reply.setTextColor(getResources().getColor(R.color.focus));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        home = (MyTextView) root.findViewById(R.id.tab_slider_recommend);
        home.setOnClickListener(onClickListener);
        newest = (MyTextView) root.findViewById(R.id.tab_slider_new);
        newest.setOnClickListener(onClickListener);
        reply = (MyTextView) root.findViewById(R.id.tab_slider_reply);
        reply.setOnClickListener(onClickListener);

        // Gives the pager's starting page 0 its focus color, so the first tab starts highlighted.
        home.setTextColor(getResources().getColor(R.color.focus));

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Sizes the slider to one tab and places it over the first tab, before any swipe moves it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slider.getLayoutParams();
        lp.width = sliderW;
        lp.leftMargin = margin;
        slider.setLayoutParams(lp);

        // Until the view is destroyed, SearchShowEvent toggles the search overlay over the tab
        // content.
        EventBus.getDefault().register(searchShowEventSubscription);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated, so no SearchShowEvent touches the views of a
        // destroyed layout.
        EventBus.getDefault().unregister(searchShowEventSubscription);
    }

    /**
     * Creates its three child pages once, when the adapter is built, and getItem returns those
     * same instances. Position 0 is recommended, 1 is new and 2 is reply, which matches the tab
     * order and the onPageSelected switch.
     */
    class HomePageAdapter extends FragmentStatePagerAdapter{
        RecommendFragment recommendFragment = (RecommendFragment)Fragment.instantiate(getContext(),RecommendFragment.class.getName());
        NewFragment newFragment = (NewFragment)Fragment.instantiate(getContext(),NewFragment.class.getName());
        ReplyFragment replyFragment = (ReplyFragment)Fragment.instantiate(getContext(),ReplyFragment.class.getName());


        public HomePageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = recommendFragment;
                    break;
                case 1:
                    fragment = newFragment;
                    break;
                case 2:
                    fragment = replyFragment;
                    break;
            }

            return fragment;
        }
    }

    /**
     * A tap only changes the pager page; the page-change listener then recolors the tabs and moves
     * the slider.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.tab_slider_recommend:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tab_slider_new:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.tab_slider_reply:
                    viewPager.setCurrentItem(2);
                    break;
            }

        }
    };

    /**
     * One search page per HomeFragment, reused each time search opens.
     */
    private SearchFragment searchFragment = new SearchFragment();

    public Subscription<SearchShowEvent> searchShowEventSubscription = new Subscription<SearchShowEvent>() {
        @Override
        public void handleMessage(SearchShowEvent message) {
            // INVISIBLE rather than GONE keeps the hidden layout's space in the parent while the
            // other layout is shown.
            if (message.isShow) {
                search_layout.setVisibility(View.VISIBLE);
                addSearchFragment();
                content_layout.setVisibility(View.INVISIBLE);
            } else{
                search_layout.setVisibility(View.INVISIBLE);
                removeSearchFragment();
                content_layout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Search state is read from and closed through the toolbar, not through the search layout.
     */
    public boolean inSearch()
    {
        return toolbar.inSearch();
    }

    public void closeSearch()
    {
        toolbar.closeSearch();
    }

    //add search fragment
    private void addSearchFragment(){
        // Placed into search_layout through the activity's fragment manager.
        // commitAllowingStateLoss does not throw after the activity has saved its state, though
        // the change may then be lost on restore.
        this.getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.search_layout,searchFragment).commitAllowingStateLoss();
    }

    //remove search fragment
    private void removeSearchFragment(){
        this.getActivity().getSupportFragmentManager().beginTransaction().remove(searchFragment).commitAllowingStateLoss();
    }


}

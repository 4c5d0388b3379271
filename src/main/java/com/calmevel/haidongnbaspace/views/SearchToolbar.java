package com.calmevel.haidongnbaspace.views;

import android.content.Context;
import android.util.AttributeSet;

import com.calmevel.haidongnbaspace.controller.SearchShowEvent;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;

/**
 * The home toolbar with a search field. Opening and closing search posts SearchShowEvent.
 */
public class SearchToolbar extends MyToolbar {

    private boolean inSearch;

    public SearchToolbar(Context context) {
        super(context);
    }

    public SearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean inSearch() {
        return inSearch;
    }

    public void openSearch() {
        inSearch = true;
        EventBus.getDefault().post(new SearchShowEvent(true));
    }

    public void closeSearch() {
        inSearch = false;
        EventBus.getDefault().post(new SearchShowEvent(false));
    }
}

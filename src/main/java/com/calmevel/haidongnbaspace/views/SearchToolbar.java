/*
 * Switches a toolbar between a titled state and a search state, tracked by inSearch. openSearch
 * stashes the title, then shows the field and a back arrow. closeSearch reverses each of those
 * steps and restores the stashed title. The menu listener reads inSearch to choose between opening
 * search and submitting. Both the menu and the keyboard path post a SearchEvent with the field's
 * current text, which may be empty.
 */
package com.calmevel.haidongnbaspace.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.SearchShowEvent;
import com.calmevel.haidongnbaspace.model.home.SearchEvent;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;

/**
 * The home toolbar with a search field. Its search action opens search, and once open submits
 * the typed text as a SearchEvent (so does the keyboard's search key). Opening and closing search
 * posts SearchShowEvent; the back arrow closes it.
 */
public class SearchToolbar extends MyToolbar {

    private boolean inSearch;
    private EditText searchField;
    /**
     * Holds the title saved by openSearch while it is cleared; closeSearch puts it back.
     */
    private CharSequence title;

    public SearchToolbar(Context context) {
        this(context, null);
    }

    public SearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchField = new EditText(context);
        searchField.setHint(R.string.search_hint);
        searchField.setSingleLine();
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Hidden until openSearch, so the toolbar first shows only its title.
        searchField.setVisibility(GONE);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter calls this on key down and again on key up: search once.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The soft keyboard's search action arrives here with a null event.
                    EventBus.getDefault().post(new SearchEvent(searchField.getText().toString()));
                }
                // Returning true consumes the action, so the field does nothing further with it.
                return true;
            }
        });
        addView(searchField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inflateMenu(R.menu.menu_search);
        setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (inSearch) {
                    EventBus.getDefault().post(new SearchEvent(searchField.getText().toString()));
                } else {
                    openSearch();
                }
                return true;
            }
        });
    }

    public boolean inSearch() {
        return inSearch;
    }

    public void openSearch() {
        inSearch = true;
        // Save the title before clearing it; swapping these two lines would save null.
        title = getTitle();
        setTitle(null);
        searchField.setVisibility(VISIBLE);
        searchField.requestFocus();
        // The back arrow exists only while searching; its click runs closeSearch.
        setNavigationIcon(R.mipmap.ic_back);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });
        EventBus.getDefault().post(new SearchShowEvent(true));
    }

    public void closeSearch() {
        inSearch = false;
        // Cleared so that a reopened search starts empty.
        searchField.setText("");
        searchField.setVisibility(GONE);
        setNavigationIcon(null);
        // Restores the title saved by openSearch.
        setTitle(title);
        EventBus.getDefault().post(new SearchShowEvent(false));
    }
}

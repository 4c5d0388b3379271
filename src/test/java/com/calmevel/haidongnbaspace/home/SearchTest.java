/*
 * Exercises the home search. The toolbar's search action opens the field, and a second press of
 * that action or the editor action submits it. Results fill rv_search, where row 0 is a label and
 * matches start at row 1. Tapping a result opens the topic or the user's profile, and the ids
 * carried in the intent are checked against the stub server's store.
 */
package com.calmevel.haidongnbaspace.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.AppTest;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.HomeActivity;
import com.calmevel.haidongnbaspace.model.home.HomeFragment;
import com.calmevel.haidongnbaspace.model.home.TopicDetailActivity;
import com.calmevel.haidongnbaspace.model.my.MyProfileActivity;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.views.SearchToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    /** A topic by a word of its title, a user by name; an empty search only asks for input. */
    @Test
    public void findsTopicAndUserAndRefusesEmpty() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SearchToolbar toolbar = (SearchToolbar) activity.getSupportFragmentManager()
                .findFragmentByTag(HomeFragment.class.getName()).getView().findViewById(R.id.toolbar);
        // The first action opens search. The same action pressed again with text in the field
        // submits it.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = (EditText) toolbar.getChildAt(0);
        RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rv_search);

        // Whitespace counts as empty: only the input_null toast appears, and the list stays at 0
        // rows.
        field.setText("  ");
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(activity.getString(R.string.input_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rv.getAdapter().getItemCount());

        field.setText("球鞋");
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        // With two rows, row 1 holds the single matching topic.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("新款球鞋实战测评", row(rv, 1).getText().toString());
        row(rv, 1).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("新款球鞋实战测评", server.store.topics.get(topic.getStringExtra("intent_topic_id")).title);

        field.setText("篮球少年");
        // onEditorAction submits without the toolbar action. The wait also checks row 1's text so
        // that it does not stop on the previous two-row result.
        field.onEditorAction(0);
        waitFor(() -> rv.getAdapter().getItemCount() == 2 && "篮球少年".equals(row(rv, 1).getText().toString()));
        assertEquals(activity.getString(R.string.search_user), row(rv, 0).getText().toString());
        row(rv, 1).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(server.store.accountByPhone("13800000003").id, profile.getStringExtra(Constants.INTENT_USER_ID));

        // A term that matches nothing shows search_empty, and no screen may be started.
        field.setText("没有这个词");
        field.onEditorAction(0);
        waitFor(() -> activity.findViewById(R.id.search_empty).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Measuring and laying out the list by hand in a 480 by 800 frame makes the RecyclerView bind
     * its view holders, so the holder for the position can be found.
     */
    private static TextView row(RecyclerView rv, int position) {
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        return (TextView) rv.findViewHolderForAdapterPosition(position).itemView;
    }
}

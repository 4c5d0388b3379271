/*
 * Hosts the My tab and follows its rows through signing in. Signed out it has four rows and the
 * first one opens the login home. After signing in, the same tab grows to eleven rows with the
 * user's name and the binding statuses, and the first row opens the profile instead. A tab that
 * has been removed must then let a later sign-in pass without failing.
 */
package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.my.LoginHomeActivity;
import com.calmevel.haidongnbaspace.model.my.MyProfileActivity;

import org.junit.Test;

public class MyTabRowsTest extends MyTabTest {

    /** Signed out the tab offers login; signed in it shows the user, the bindings and opens the profile. */
    @Test
    public void rowsFollowTheSession() throws Exception {
        // No one is signed in yet, so the tab is in its signed-out form.
        RecyclerView tab = myTab();
        waitFor(() -> tab.findViewHolderForAdapterPosition(0) != null);
        assertEquals(4, tab.getAdapter().getItemCount());
        assertEquals("登录", name(tab));
        Activity host = (Activity) tab.getContext();
        tab.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(LoginHomeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Signing in while the tab is shown must update it in place, with no new tab built.
        signIn("13800000003");
        waitFor(() -> tab.getAdapter().getItemCount() == 11 && "篮球少年".equals(name(tab)));
        // Rows 4 and 5 show the account's binding states: the first bound, the second not.
        assertEquals("已绑定", text(tab, 4, R.id.my_item_status));
        assertEquals("未绑定", text(tab, 5, R.id.my_item_status));
        tab.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(MyProfileActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // a removed tab ignores later sessions
        FragmentManager fragments = ((FragmentActivity) host).getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentById(android.R.id.content)).commitNow();
        // Nothing is checked after this sign-in: the test passes only if the detached tab handles
        // the session change without throwing.
        signIn("13800000002");
    }

    /**
     * The name shown in the header row at position 0.
     */
    private static String name(RecyclerView tab) {
        return text(tab, 0, R.id.fragment_my_name);
    }
}

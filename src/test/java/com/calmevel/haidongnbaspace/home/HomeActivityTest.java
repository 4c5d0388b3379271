/*
 * Drives HomeActivity's tab host: which fragment is shown or hidden after tab clicks, EventBus
 * events and the MyFragment extra, the floating button's visibility and target, and Back leaving
 * search. It also ties role loading to sign-in state. Fragments are looked up by their class name
 * used as the tag. Requests the stub server received are drained from its MockWebServer and
 * accumulated, so counts add up across polls.
 */
package com.calmevel.haidongnbaspace.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calmevel.haidongnbaspace.AppTest;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.FabShowEvent;
import com.calmevel.haidongnbaspace.controller.HomeActivity;
import com.calmevel.haidongnbaspace.model.home.HomeFragment;
import com.calmevel.haidongnbaspace.model.home.MoveTopicActivity;
import com.calmevel.haidongnbaspace.model.message.ChatFragment;
import com.calmevel.haidongnbaspace.model.message.MessageFragment;
import com.calmevel.haidongnbaspace.model.message.NotifyShowEvent;
import com.calmevel.haidongnbaspace.model.my.MyFragment;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.views.SearchToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class HomeActivityTest extends AppTest {

    /**
     * Every request drained from the server so far, in arrival order. takeRequest removes requests
     * from the server's queue, so they have to be kept here to be counted again.
     */
    private final List<String> requests = new ArrayList<>();

    /** Tabs, the Messages tab's swap, the floating button, Back in search and the "MyFragment" extra. */
    @Test
    public void tabsFabSearchBackAndMyExtra() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        View fab = activity.findViewById(R.id.fab);
        activity.findViewById(R.id.tab_message).performClick();
        assertShown(activity, MessageFragment.class, HomeFragment.class);
        assertEquals(View.GONE, fab.getVisibility());
        // A NotifyShowEvent naming ChatFragment swaps the Messages tab to the chat list. The next
        // tab click must therefore hide ChatFragment, not MessageFragment.
        EventBus.getDefault().post(new NotifyShowEvent(ChatFragment.class.getName()));
        assertShown(activity, ChatFragment.class, MessageFragment.class);
        activity.findViewById(R.id.tab_my).performClick();
        assertShown(activity, MyFragment.class, ChatFragment.class);
        activity.findViewById(R.id.tab_home).performClick();
        assertShown(activity, HomeFragment.class, MyFragment.class);
        EventBus.getDefault().post(new FabShowEvent(false));
        assertEquals(View.GONE, fab.getVisibility());
        EventBus.getDefault().post(new FabShowEvent(true));
        fab.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoveTopicActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.hasExtra("intent_topic_id"));

        HomeFragment home = (HomeFragment) fragment(activity, HomeFragment.class);
        ((SearchToolbar) home.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.search_layout).getVisibility());
        // Back while searching must close the search and bring back the content layout, without
        // finishing the activity.
        activity.onBackPressed();
        assertFalse(home.inSearch());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.content_layout).getVisibility());
        assertFalse(activity.isFinishing());

        // newIntent hands the extra to the running activity. A fresh activity built with the same
        // extra must open straight on MyFragment; it has no other fragment to hide, hence the
        // null.
        controller.newIntent(new Intent(activity, HomeActivity.class).putExtra("MyFragment", "MyFragment"));
        assertShown(activity, MyFragment.class, HomeFragment.class);
        HomeActivity registered = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("MyFragment", "MyFragment")).setup().get();
        assertShown(registered, MyFragment.class, null);

        // The closed screen's home tab leaves the search of the one open now alone; a home tab whose
        // view is made again shows its pages.
        controller.pause().stop().destroy();
        registered.findViewById(R.id.tab_home).performClick();
        HomeFragment remade = (HomeFragment) fragment(registered, HomeFragment.class);
        waitFor(() -> remade.getView().findViewById(R.id.rv_recommend) != null);
        // Detaching and attaching recreates the fragment's view. Waiting for rv_recommend after
        // each step makes sure the inner pages exist before the search toggle is tried on the new
        // view.
        registered.getSupportFragmentManager().beginTransaction().detach(remade).commitNow();
        registered.getSupportFragmentManager().beginTransaction().attach(remade).commitNow();
        waitFor(() -> remade.getView().findViewById(R.id.rv_recommend) != null);
        ((SearchToolbar) remade.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, remade.getView().findViewById(R.id.search_layout).getVisibility());
    }

    /** A cold start with a stored session connects IM and loads the roles. */
    @Test
    public void coldStartConnectsAndLoadsRoles() throws Exception {
        signIn("13800000001");
        // The sign-in causes one GET /v1/subscriptions. The count has to reach 2 after the restart
        // to prove the cold start made its own request.
        waitFor(() -> seen("GET /v1/subscriptions") == 1);
        // a new process: the stored session is read back from the preferences
        set(PreferencesStore.class, null, "mInstance", null);
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> seen("GET /v1/subscriptions") == 2
                && PreferencesStore.getInstance().getUserRoles().move_topic.contains("b1"));
    }

    /** A login loads the new user's roles; a logout drops them. */
    @Test
    public void loginLoadsRolesAndLogoutDropsThem() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        signIn("13800000002");
        // Waiting on create_topic proves the roles arrived after the login. The empty move_topic
        // shows they belong to this account, and clearSession must then empty them.
        waitFor(() -> PreferencesStore.getInstance().getUserRoles().create_topic.contains("b1"));
        assertTrue(PreferencesStore.getInstance().getUserRoles().move_topic.isEmpty());
        PreferencesStore.getInstance().clearSession();
        assertTrue(PreferencesStore.getInstance().getUserRoles().create_topic.isEmpty());
    }

    /**
     * Drains every recorded request, waiting at most 1 ms for each, and returns how many of all
     * the requests seen so far match the given method and path.
     */
    private int seen(String request) throws Exception {
        MockWebServer web = (MockWebServer) get(server, "web");
        RecordedRequest r;
        while ((r = web.takeRequest(1, TimeUnit.MILLISECONDS)) != null) {
            requests.add(r.getMethod() + " " + r.getPath());
        }
        return Collections.frequency(requests, request);
    }

    private static Fragment fragment(HomeActivity activity, Class<?> cls) {
        return activity.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    /**
     * hidden may be null for an activity that holds a single fragment.
     */
    private static void assertShown(HomeActivity activity, Class<?> shown, Class<?> hidden) {
        assertFalse(fragment(activity, shown).isHidden());
        assertTrue(hidden == null || fragment(activity, hidden).isHidden());
    }
}

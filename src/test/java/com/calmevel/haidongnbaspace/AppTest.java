package com.calmevel.haidongnbaspace;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.network.NetworkConstants;
import com.calmevel.haidongnbaspace.network.im.ConversationStore;
import com.calmevel.haidongnbaspace.network.im.WebSocketClient;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaGson;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.network.response.UserRolesResponse;
import com.calmevel.haidongnbaspace.persistence.DBOperate;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh stub server on a free port for each test, the app pointed at
 * it, and the app's process-wide singletons and event bus emptied.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        set(PreferencesStore.class, null, "mInstance", null);
        set(WebSocketClient.class, null, "instance", null);
        set(ConversationStore.class, null, "instance", null);
        set(DBOperate.class, null, "instance", null);
        ((List<?>) get(com.calmevel.haidongnbaspace.utils.eventbus.EventBus.getDefault(), "subscriptions")).clear();
        server = new StubServer();
        server.start(0);
        set(NetworkConstants.class, NetworkConstants.getInstance(), "host", "http://localhost:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Signs a seeded or new user in, as a stored session does at a cold start. */
    protected Store.Account signIn(String phone) {
        Store.Account account;
        String token;
        synchronized (server.store) {
            account = server.store.accountByPhone(phone);
            if (account == null) {
                account = server.store.addAccount(phone, "用户" + phone.substring(7), "pass1234");
            }
            token = server.store.newToken(account);
        }
        PreferencesStore.getInstance().saveSession(KoalaGson.fromJson(SessionResponse.class,
                new Gson().toJson(server.store.sessionJson(account, token))));
        return account;
    }

    /**
     * Signs in as signIn does and stores the user's roles as the server gives them, with
     * create_topic widened to extraBoards.
     */
    protected Store.Account signInWithRoles(String phone, String... extraBoards) {
        Store.Account account = signIn(phone);
        Map<String, Object> roles = new HashMap<>();
        for (String role : Store.ROLES) {
            roles.put(role, server.store.boardsWithRole(account, role));
        }
        ((List<String>) roles.get("create_topic")).addAll(Arrays.asList(extraBoards));
        PreferencesStore.getInstance().saveUserRoles(KoalaGson.fromJson(UserRolesResponse.class, new Gson().toJson(roles)));
        return account;
    }

    /** Presses the latest dialog's positive button. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a view in a list row, or null when the row or view isn't there. */
    protected static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView view = holder == null ? null : (TextView) holder.itemView.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Where the object store keeps an object under the stub server's credentials. */
    protected static File ossObject(String key) {
        return new File(System.getProperty("oss.root"), "space/space/" + key);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Whether the event bus still holds the subscription in the named field of a screen. */
    protected static boolean onBus(Object screen, String field) throws Exception {
        Object subscription = get(screen, field);
        for (Object ref : (List<?>) get(com.calmevel.haidongnbaspace.utils.eventbus.EventBus.getDefault(), "subscriptions")) {
            if (((java.lang.ref.Reference<?>) ref).get() == subscription) {
                return true;
            }
        }
        return false;
    }

    protected static Object get(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

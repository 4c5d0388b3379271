/*
 * Keeps the signed-in user, access token, roles, upload credentials and a few settings in the
 * default SharedPreferences, with the objects stored as KoalaGson JSON. A single lazily created
 * instance holds in-memory copies that getters fill from preferences on first use and return from
 * memory afterwards. Saving or clearing the session also drives the WebSocket client and posts
 * SessionEvent on the EventBus. Because of this, other code should read session state here and not
 * from preferences directly.
 */
package com.calmevel.haidongnbaspace.utils;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.model.my.SessionEvent;
import com.calmevel.haidongnbaspace.network.im.WebSocketClient;
import com.calmevel.haidongnbaspace.network.koalahttp.KoalaGson;
import com.calmevel.haidongnbaspace.network.response.STSResponse;
import com.calmevel.haidongnbaspace.network.response.SessionResponse;
import com.calmevel.haidongnbaspace.network.response.UserRolesResponse;
import com.calmevel.haidongnbaspace.network.response.model.Token;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;

public class PreferencesStore {

    public static final boolean FONT = false;
    /**
     * The constructor reads MainApplication.getApp(), so the application object must exist before
     * the first getInstance call.
     */
    private static PreferencesStore mInstance = null;
    /**
     * Preference keys; USER, USER_TOKEN, USER_PERMISSIONS and STS_RESPONSE hold JSON, while
     * IS_DISTURB and KEYBOARD_HEIGHT hold a boolean and an int.
     */
    private final static String USER = "user";
    private final static String USER_TOKEN = "user_token";
    private final static String USER_PERMISSIONS = "user_permissions";
    private final static String KEYBOARD_HEIGHT = "keyboard_height";
    private final static String IS_DISTURB = "is_disturb";
    private final static String STS_RESPONSE = "sts_response";
    private final SharedPreferences mSharedPreferences;
    /**
     * Null means not loaded yet or cleared, and the matching getter then reloads from preferences.
     */
    private SessionResponse user;
    private Token token;
    private UserRolesResponse roles;
    private Typeface typeface;
    private Typeface typefaceBlod;
    private STSResponse stsResponse;

    public static PreferencesStore getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from building two stores.
        if (mInstance == null) {
            synchronized (PreferencesStore.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesStore();
                }
            }
        }
        return mInstance;
    }

    private PreferencesStore() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp().getApplicationContext());
    }

    /**
     * The memory fields are set before the commit, so they change even if commit returns false.
     * Only a successful synchronous commit connects the WebSocket client and posts SessionEvent.
     */
    public boolean saveSession(SessionResponse ss) {
        this.user = ss;
        this.token = ss.access_token;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USER, KoalaGson.toJson(user));
        editor.putString(USER_TOKEN, KoalaGson.toJson(token));
        boolean result = editor.commit();
        if (result) {
            WebSocketClient.getInstance().connect();
            EventBus.getDefault().post(new SessionEvent());
        }
        return result;
    }

    /**
     * Replaces only the user and leaves the token alone; it posts SessionEvent but does not touch
     * the WebSocket connection.
     */
    public boolean saveUserInfo(SessionResponse ss) {
        this.user = ss;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USER, KoalaGson.toJson(user));
        boolean result = editor.commit();
        if (result) {
            EventBus.getDefault().post(new SessionEvent());
        }
        return result;
    }

    /**
     * Returns null when no token has been saved or after clearSession; unlike getUserInfo, it does
     * not fall back to an empty object.
     */
    public Token getSession() {
        if (token == null) {
            String tokenJson = mSharedPreferences.getString(USER_TOKEN, "");
            if (StringUtils.isEmpty(tokenJson))
                return null;
            token = KoalaGson.fromJson(Token.class, tokenJson);
        }
        return token;
    }

    /**
     * With nothing stored, it caches a new empty SessionResponse, so later calls get that same
     * object until a save or clearSession replaces it.
     */
    public SessionResponse getUserInfo() {
        if (user == null) {
            String userJson = mSharedPreferences.getString(USER, "");
            if (StringUtils.isEmpty(userJson))
                user = new SessionResponse();
            else
                user = KoalaGson.fromJson(SessionResponse.class, userJson);
        }
        return user;
    }

    /**
     * Memory fields are nulled first, so getters see the cleared state at once, while apply writes
     * the removals in the background. STS credentials, keyboard height and the disturb flag are
     * kept.
     */
    public void clearSession() {
        this.user = null;
        this.token = null;
        this.roles = null;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(USER);
        editor.remove(USER_TOKEN);
        editor.remove(USER_PERMISSIONS);
        editor.apply();
        WebSocketClient.getInstance().disconnect();
        EventBus.getDefault().post(new SessionEvent());
    }

    /**
     * Roles are saved apart from saveSession; only clearSession drops them together with the
     * session.
     */
    public boolean saveUserRoles(UserRolesResponse rolesResponse) {
        this.roles = rolesResponse;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(USER_PERMISSIONS, KoalaGson.toJson(roles));
        return editor.commit();
    }

    public UserRolesResponse getUserRoles() {
        // As with the user, an empty stored value yields a new empty UserRolesResponse rather than
        // null.
        if (roles == null) {
            String user_permissions = mSharedPreferences.getString(USER_PERMISSIONS, "");
            if (StringUtils.isEmpty(user_permissions))
                roles = new UserRolesResponse();
            else
                roles = KoalaGson.fromJson(UserRolesResponse.class, user_permissions);
        }
        return roles;
    }

    public boolean saveIsDisturb(boolean isDisturb) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(IS_DISTURB, isDisturb);
        return editor.commit();
    }

    /**
     * False when never saved.
     */
    public boolean getIsDisturb() {
        return mSharedPreferences.getBoolean(IS_DISTURB, false);
    }

    public boolean saveKeyboardHeight(int keyboardHeight) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEYBOARD_HEIGHT, keyboardHeight);
        return editor.commit();
    }

    /**
     * -1 is returned when no height has been saved.
     */
    public int getKeyboardHeight() {
        return mSharedPreferences.getInt(KEYBOARD_HEIGHT, -1);
    }

    public boolean saveSTSResponse(STSResponse stsResponse) {
        this.stsResponse = stsResponse;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(STS_RESPONSE, KoalaGson.toJson(this.stsResponse));
        return editor.commit();
    }

    /**
     * With nothing stored the field stays null, so each call re-reads preferences until
     * credentials are saved; a cached value is returned without any expiry check.
     */
    public STSResponse getSTSResponse() {
        if (stsResponse == null) {
            String sts_response = mSharedPreferences.getString(STS_RESPONSE, "");
            if (StringUtils.isEmpty(sts_response)) {
                this.stsResponse = null;
            } else {
                this.stsResponse = KoalaGson.fromJson(STSResponse.class, sts_response);
            }
        }
        return this.stsResponse;
    }

    /**
     * Only the style changes: passing null as the typeface makes Android pick its default family
     * in bold or normal.
     */
    public void setTrueType(TextView textView, boolean bold) {
        if (bold) {
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            textView.setTypeface(null, Typeface.NORMAL);
        }
    }
}

/*
 * Signs in through the login screens, going from the login home to the phone login screen by the
 * intent the first one starts. A wrong password shows the server's refusal and stores no session.
 * The right password stores the seeded user's details and opens the home screen.
 */
package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.HomeActivity;
import com.calmevel.haidongnbaspace.model.my.LoginHomeActivity;
import com.calmevel.haidongnbaspace.model.my.LoginMobileActivity;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends MyTabTest {

    /** The login screen refuses a wrong password, then signs in with the right one. */
    @Test
    public void logInByPhoneAndPassword() throws Exception {
        LoginHomeActivity home = start(LoginHomeActivity.class, new Intent());
        click(home, R.id.login_home_login_x);
        // The phone login screen is built from the exact intent that the home screen started.
        LoginMobileActivity login = start(LoginMobileActivity.class, started(home));
        type(login, R.id.login_mobile_phone, "13800000002");
        type(login, R.id.login_mobile_pwd, "wrong");
        click(login, R.id.login_mobile_commit);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must leave no session behind.
        assertNull(PreferencesStore.getInstance().getSession());

        type(login, R.id.login_mobile_pwd, "pass1234");
        click(login, R.id.login_mobile_commit);
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
        // The stored user details come from the seeded account with this phone number.
        assertEquals("球迷小王", PreferencesStore.getInstance().getUserInfo().username);
    }
}

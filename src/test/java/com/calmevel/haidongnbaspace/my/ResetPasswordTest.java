/*
 * Walks the forgotten-password flow. It goes from the mobile login screen to the find-password
 * screen, where the code for the phone is entered, and then to the reset screen, where the new
 * password is typed twice. A fresh login screen, built from the intent the reset screen started,
 * then signs in with the new password. Success is judged by a started screen and by the stored
 * user info naming that account's user.
 */
package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.my.FindPwdActivity;
import com.calmevel.haidongnbaspace.model.my.LoginMobileActivity;
import com.calmevel.haidongnbaspace.model.my.ResetPwdActivity;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;

import org.junit.Test;

public class ResetPasswordTest extends MyTabTest {

    /** A code resets the password, and the new one logs in. */
    @Test
    public void resetPasswordByCode() throws Exception {
        LoginMobileActivity login = start(LoginMobileActivity.class, new Intent());
        click(login, R.id.login_mobile_find_pwd);
        FindPwdActivity find = start(FindPwdActivity.class, started(login));
        type(find, R.id.find_pwd_phone, "13800000002");
        click(find, R.id.find_pwd_code_btn);
        type(find, R.id.find_pwd_code, code("13800000002"));
        click(find, R.id.find_pwd_commit);
        ResetPwdActivity reset = start(ResetPwdActivity.class, started(find));
        type(reset, R.id.et_input_new_pwd, "newpass1");
        type(reset, R.id.et_input_pwd_again, "newpass1");
        click(reset, R.id.btn_reset_pwd_commit);

        // A new login screen is built from the reset screen's started intent; the earlier login
        // instance is not reused.
        login = start(LoginMobileActivity.class, started(reset));
        type(login, R.id.login_mobile_phone, "13800000002");
        type(login, R.id.login_mobile_pwd, "newpass1");
        click(login, R.id.login_mobile_commit);
        assertNotNull(started(login));
        // The expected username belongs to the stub server's account for this phone, so the login
        // must have reached that account and not just opened a screen.
        assertEquals("球迷小王", PreferencesStore.getInstance().getUserInfo().username);
    }
}

/*
 * Drives phone registration end to end against the stub server. The login home screen leads to the
 * mobile registration screen, where a wrong code is refused before the code issued for the number
 * is accepted. The nickname screen then takes a name, a password and a cropped avatar. Each screen
 * is built from the intent its predecessor was asserted to start, so the steps must run in this
 * order. The test ends by checking the server's stored account and the header row of the My tab,
 * which must show the new nickname and an avatar whose source is the stored URL.
 */
package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.my.LoginHomeActivity;
import com.calmevel.haidongnbaspace.model.my.ModifyNicknameActivity;
import com.calmevel.haidongnbaspace.model.my.RegisterMobileActivity;
import com.calmevel.haidongnbaspace.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class RegisterTest extends MyTabTest {

    /** Code, nickname, password and a cropped avatar register a new phone; the My tab shows the user. */
    @Test
    public void registerByPhone() throws Exception {
        LoginHomeActivity home = start(LoginHomeActivity.class, new Intent());
        click(home, R.id.login_home_login_mobile_text);
        RegisterMobileActivity register = start(RegisterMobileActivity.class, started(home));
        type(register, R.id.register_phone, "13900000009");
        click(register, R.id.register_phone_code_btn);
        String code = code("13900000009");
        // Submitting "0" first must keep the user here with the 验证码错误 toast; the real code is then
        // typed over it.
        type(register, R.id.register_phone_code, "0");
        click(register, R.id.btn_register_submit);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.register_phone_code, code);
        click(register, R.id.btn_register_submit);

        ModifyNicknameActivity nickname = start(ModifyNicknameActivity.class, started(register));
        type(nickname, R.id.activity_modify_nickname_edit, "新来的");
        // The check view beside the nickname turns visible asynchronously after typing, so the
        // test polls for it before filling the password.
        waitFor(() -> nickname.findViewById(R.id.activity_modify_nickname_check).getVisibility() == View.VISIBLE);
        type(nickname, R.id.activity_modify_nickname_pwd, "secret99");
        cropAvatar(nickname);
        click(nickname, R.id.activity_modify_commit);
        // Committing must start a screen whose intent carries the "MyFragment" extra with that
        // same value.
        assertEquals("MyFragment", started(nickname).getStringExtra("MyFragment"));

        Store.Account account = server.store.accountByPhone("13900000009");
        assertEquals("secret99", account.password);
        // Only non-emptiness is checked here, because the server assigns the avatar URL; its value
        // is matched against the drawee below.
        assertFalse(account.avatarUrl.isEmpty());
        RecyclerView tab = myTab();
        // The header is adapter position 0 of the tab's list, and its view holder may not exist
        // yet, so the test polls before reading it.
        waitFor(() -> tab.findViewHolderForAdapterPosition(0) != null);
        View header = tab.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("新来的", ((MyTextView) header.findViewById(R.id.fragment_my_name)).getText().toString());
        SimpleDraweeView avatar = (SimpleDraweeView) header.findViewById(R.id.fragment_my_avatar);
        // The avatar is checked through the controller's string form, which must contain the
        // stored URL.
        assertTrue(String.valueOf(avatar.getController()).contains(account.avatarUrl));
    }
}

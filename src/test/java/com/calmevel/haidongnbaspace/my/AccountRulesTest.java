/*
 * Checks the server-side account rules as three screens see them, and paging on a profile's list.
 * A code request for a registered number is refused on the register screen, and one for an
 * unregistered number is refused on the reset screen. Registering without a verified code fails at
 * the last step. The second test adds twelve topics and checks that the list loads more when it
 * settles at its end.
 */
package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.my.FindPwdActivity;
import com.calmevel.haidongnbaspace.model.my.ModifyNicknameActivity;
import com.calmevel.haidongnbaspace.model.my.MyProfileActivity;
import com.calmevel.haidongnbaspace.model.my.RegisterMobileActivity;
import com.calmevel.haidongnbaspace.network.request.RegistrationsRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class AccountRulesTest extends MyTabTest {

    /** Codes go only to free numbers for registration and to registered ones for a reset; registering needs a verified code. */
    @Test
    public void codesAndRegistrationRules() throws Exception {
        RegisterMobileActivity register = start(RegisterMobileActivity.class, new Intent());
        type(register, R.id.register_phone, "13800000002");
        // This number belongs to a seeded account, so the register screen is refused a code for
        // it.
        click(register, R.id.register_phone_code_btn);
        waitFor(() -> "该手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));

        FindPwdActivity find = start(FindPwdActivity.class, new Intent());
        // No account has this number, so a password reset cannot send it a code.
        type(find, R.id.find_pwd_phone, "13900000020");
        click(find, R.id.find_pwd_code_btn);
        waitFor(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));

        RegistrationsRequest request = new RegistrationsRequest(0);
        request.addParams("phone_number", "13900000020");
        // The request for the new account goes to the nickname screen without any code being
        // checked first, so committing it must fail.
        ModifyNicknameActivity nickname = start(ModifyNicknameActivity.class, new Intent().putExtra("intent_register_type", request));
        type(nickname, R.id.activity_modify_nickname_edit, "没验证");
        type(nickname, R.id.activity_modify_nickname_pwd, "secret99");
        // Commit is only tried after the screen's own name check has marked the name as free.
        waitFor(() -> (Boolean) get(nickname, "usernameAvailable"));
        click(nickname, R.id.activity_modify_commit);
        waitFor(() -> "请先验证手机号".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A profile's list pages on by the last item's id when it is scrolled to its end. */
    @Test
    public void profilePagesByAfter() throws Exception {
        Store.Account me = signIn("13900000021");
        for (int i = 1; i <= 12; i++) {
            server.store.addTopic("b1", me.id, "话题" + i, "内容", server.store.now());
        }
        RecyclerView list = (RecyclerView) start(MyProfileActivity.class, new Intent()).findViewById(R.id.my_profile_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(21);
        waitFor(() -> list.findViewHolderForAdapterPosition(21) != null);
        // Reaching the end by a jump does not by itself report a settled scroll, so the private
        // dispatch is called through reflection to deliver the idle state that starts the next
        // page.
        java.lang.reflect.Method idle = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        idle.setAccessible(true);
        idle.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        // The next page, taken after the last item's id, adds four rows to the twenty-two first
        // loaded.
        waitFor(() -> list.getAdapter().getItemCount() == 26);
        list.scrollToPosition(25);
        // The earliest topic added appears only on this later page.
        waitFor(() -> "话题1".equals(text(list, 23, R.id.topic_title)));
    }
}

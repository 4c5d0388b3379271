package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.my.LoginHomeActivity;
import com.calmevel.haidongnbaspace.model.my.LoginMobileActivity;
import com.calmevel.haidongnbaspace.model.my.ModifyNicknameActivity;
import com.calmevel.haidongnbaspace.model.my.ThirdPartyLoginEvent;
import com.calmevel.haidongnbaspace.model.my.UnBindActivity;
import com.calmevel.haidongnbaspace.model.my.weibo.WBEntryActivity;
import com.calmevel.haidongnbaspace.network.request.RegistrationsRequest;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import stubserver.Store;

public class ThirdPartyTest extends MyTabTest {

    /** The provider's answer reaches the entry screen, which tells of the refusal and closes. */
    private static void refused(Class<? extends Activity> entry, Intent answer) {
        assertEquals(entry.getName(), answer.getComponent().getClassName());
        ShadowToast.reset();
        assertTrue(start(entry, answer).isFinishing());
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * WeChat and Weibo, for login and for binding, end in the user's refusal; a granted
     * Weibo sign-in by a new user registers with its nickname and avatar, and a WeChat one whose
     * nickname is taken registers with a name the user types, and one whose avatar can't be had
     * registers without it; closed screens drop their subscriptions.
     */
    @Test
    public void weChatAndWeiboRefuse() throws Exception {
        LoginMobileActivity login = start(LoginMobileActivity.class, new Intent());
        click(login, R.id.login_mobile_wechat);
        refused(WXEntryActivity.class, started(login));
        click(login, R.id.login_mobile_weibo);
        refused(WBEntryActivity.class, started(login));

        signIn("13800000002");
        Intent row = new Intent().putExtra("intent_unbind_type", "微信").putExtra("intent_isBind", false);
        UnBindActivity unbind = start(UnBindActivity.class, row);
        click(unbind, R.id.btn_unbind);
        refused(WXEntryActivity.class, started(unbind));
        unbind = start(UnBindActivity.class, row.putExtra("intent_unbind_type", "微博"));
        click(unbind, R.id.btn_unbind);
        Intent weibo = started(unbind);
        assertTrue(weibo.getBooleanExtra("intent_bind_weibo", false));
        refused(WBEntryActivity.class, weibo);

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        server.store.files.put("weibo.jpg", jpeg.toByteArray());
        LoginHomeActivity home = start(LoginHomeActivity.class, new Intent());
        EventBus.getDefault().post(new ThirdPartyLoginEvent(2, "t", "r", "wb1", "微博新人", server.fileUrl("weibo.jpg")));
        waitFor(home::isFinishing);
        Store.Account account = server.store.accountByName("微博新人");
        assertEquals("wb1", account.weiboUid);
        assertTrue(account.avatarUrl.contains("/files/avatar-" + account.id));
        assertEquals("微博新人", PreferencesStore.getInstance().getUserInfo().username);

        home = start(LoginHomeActivity.class, new Intent());
        EventBus.getDefault().post(new ThirdPartyLoginEvent(1, "t", "r", "wx2", "微博新人", server.fileUrl("weibo.jpg")));
        Intent rename = started(home);
        assertEquals(ModifyNicknameActivity.class.getName(), rename.getComponent().getClassName());
        ModifyNicknameActivity modify = start(ModifyNicknameActivity.class, rename);
        type(modify, R.id.activity_modify_nickname_edit, "微博新人2");
        waitFor(() -> modify.findViewById(R.id.activity_modify_nickname_check).isShown());
        click(modify, R.id.activity_modify_commit);
        waitFor(modify::isFinishing);
        assertEquals("wx2", server.store.accountByName("微博新人2").wechatUid);
        assertEquals("微博新人2", PreferencesStore.getInstance().getUserInfo().username);
        // a user with no phone is asked for no password
        assertFalse(((RegistrationsRequest) get(modify, "request")).getParams().containsKey("password"));

        // a new user whose avatar can't be had registers without one
        home = start(LoginHomeActivity.class, new Intent());
        EventBus.getDefault().post(new ThirdPartyLoginEvent(2, "t", "r", "wb3", "无头像", null));
        waitFor(home::isFinishing);
        assertEquals("wb3", server.store.accountByName("无头像").weiboUid);

        // closed screens no longer take the provider's answers
        assertFalse(onBus(Robolectric.buildActivity(LoginHomeActivity.class).setup().destroy().get(), "thirdPartyLoginSubscription"));
        unbind = Robolectric.buildActivity(UnBindActivity.class, row).setup().destroy().get();
        assertFalse(onBus(unbind, "bindWxEventSubscription") || onBus(unbind, "bindWeiboEventSubscription"));
    }
}

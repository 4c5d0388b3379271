package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.my.LoginMobileActivity;
import com.calmevel.haidongnbaspace.model.my.UnBindActivity;
import com.calmevel.haidongnbaspace.model.my.weibo.WBEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ThirdPartyTest extends MyTabTest {

    /** Job 26: WeChat and Weibo, for login and for binding, end in their refusal. */
    @Test
    public void weChatAndWeiboRefuse() throws Exception {
        LoginMobileActivity login = start(LoginMobileActivity.class, new Intent());
        click(login, R.id.login_mobile_wechat);
        assertEquals("wechat login error", ShadowToast.getTextOfLatestToast());
        click(login, R.id.login_mobile_weibo);
        WBEntryActivity weibo = start(WBEntryActivity.class, started(login));
        assertEquals("未配置微博应用，无法使用微博登录", ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.isFinishing());

        signIn("13800000002");
        Intent row = new Intent().putExtra("intent_unbind_type", "微信").putExtra("intent_isBind", false);
        UnBindActivity unbind = start(UnBindActivity.class, row);
        ShadowToast.reset();
        click(unbind, R.id.btn_unbind);
        assertEquals("wechat login error", ShadowToast.getTextOfLatestToast());
        unbind = start(UnBindActivity.class, row.putExtra("intent_unbind_type", "微博"));
        click(unbind, R.id.btn_unbind);
        assertTrue(started(unbind).getBooleanExtra("intent_bind_weibo", false));
    }
}

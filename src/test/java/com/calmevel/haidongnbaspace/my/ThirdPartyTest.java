package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.my.LoginMobileActivity;
import com.calmevel.haidongnbaspace.model.my.UnBindActivity;
import com.calmevel.haidongnbaspace.model.my.weibo.WBEntryActivity;
import com.calmevel.haidongnbaspace.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ThirdPartyTest extends MyTabTest {

    /** The provider's answer reaches the entry screen, which tells of the refusal and closes. */
    private static void refused(Class<? extends Activity> entry, Intent answer) {
        assertEquals(entry.getName(), answer.getComponent().getClassName());
        ShadowToast.reset();
        assertTrue(start(entry, answer).isFinishing());
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    /** Job 26: WeChat and Weibo, for login and for binding, end in the user's refusal. */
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
    }
}

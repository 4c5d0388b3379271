/*
 * Checks three settings behaviours for a signed-in user: the do-not-disturb switch persists,
 * logging out clears both local and server session state, and the About screen shows the version
 * text. Persistence is tested by clearing the preferences singleton's cached instance through
 * reflection before the settings screen is rebuilt. The switch state must therefore come back from
 * storage rather than from memory.
 */
package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.HomeActivity;
import com.calmevel.haidongnbaspace.model.my.AboutOurActivity;
import com.calmevel.haidongnbaspace.model.my.SettingActivity;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;

import org.junit.Test;

public class SettingsTest extends MyTabTest {

    /** Do-not-disturb survives a restart, log out ends the session, About shows the version. */
    @Test
    public void disturbLogOutAndAbout() throws Exception {
        signIn("13800000002");
        SettingActivity settings = start(SettingActivity.class, new Intent());
        click(settings, R.id.sw_setting_disturb);
        set(PreferencesStore.class, null, "mInstance", null);
        // The cached PreferencesStore was cleared just before, so this screen reads the switch
        // from a newly created store.
        settings = start(SettingActivity.class, new Intent());
        assertTrue(((Switch) settings.findViewById(R.id.sw_setting_disturb)).isChecked());

        click(settings, R.id.layout_exit);
        // Logging out asks for confirmation, which is accepted here.
        confirm();
        assertEquals(HomeActivity.class.getName(), started(settings).getComponent().getClassName());
        assertNull(PreferencesStore.getInstance().getSession());
        // No entry in the server's token map may still point at this account's id, so logout must
        // also end the session on the server.
        assertFalse(server.store.tokens.containsValue(server.store.accountByPhone("13800000002").id));

        AboutOurActivity about = start(AboutOurActivity.class, new Intent());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
    }
}

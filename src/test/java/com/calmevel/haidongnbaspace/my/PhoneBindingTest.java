/*
 * Changes, unbinds and binds again the signed-in user's phone on the unbind screen, started as
 * bound or unbound. Each change goes through the phone dialog, which asks the server for a code,
 * reads that code from the captured server log and confirms. Results are checked both on the
 * account held by the store and in the user details the app keeps.
 */
package com.calmevel.haidongnbaspace.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.my.UnBindActivity;
import com.calmevel.haidongnbaspace.utils.PreferencesStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class PhoneBindingTest extends MyTabTest {

    /** The phone number changes with a code, unbinds, and binds again with a code and password. */
    @Test
    public void changeUnbindAndBindThePhone() throws Exception {
        Store.Account me = signIn("13800000002");
        UnBindActivity phone = open(true, R.id.btn_change);
        fillPhoneDialog("13900000011");
        // The screen finishes only after the server accepts the change.
        waitFor(phone::isFinishing);
        assertEquals("13900000011", me.phone);
        assertEquals("13900000011", PreferencesStore.getInstance().getUserInfo().phone_number);

        phone = open(true, R.id.btn_unbind);
        confirm();
        waitFor(phone::isFinishing);
        assertNull(me.phone);

        // With the phone now unbound, the screen's action button binds a phone rather than
        // unbinding one.
        phone = open(false, R.id.btn_unbind);
        fillPhoneDialog("13900000012");
        waitFor(phone::isFinishing);
        assertEquals("13900000012", me.phone);
        // Binding also sets the password typed into the dialog.
        assertEquals("secret77", me.password);
        assertEquals("mobile", PreferencesStore.getInstance().getUserInfo().login_methods.get(0));
    }

    private static UnBindActivity open(boolean bound, int button) {
        // Starts the screen for the phone binding in the bound or unbound state and taps the given
        // button.
        UnBindActivity phone = start(UnBindActivity.class, new Intent().putExtra("intent_unbind_type", "手机号码").putExtra("intent_isBind", bound));
        click(phone, button);
        return phone;
    }

    /** Fills the phone dialog with the number, the code sent to it and a password (used when binding). */
    private void fillPhoneDialog(String number) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.bind_phone)).setText(number);
        // Asks the server for a code; the code helper below then waits until the server logs it
        // for this number.
        dialog.findViewById(R.id.bind_phone_code_btn).performClick();
        ((TextView) dialog.findViewById(R.id.bind_phone_code)).setText(code(number));
        ((TextView) dialog.findViewById(R.id.bind_phone_pwd)).setText("secret77");
        confirm();
    }
}

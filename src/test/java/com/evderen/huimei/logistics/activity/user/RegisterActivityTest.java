/*
 * Registers a new phone through the chooser and follows it into home and the first application
 * step. It also checks that a missing or malformed phone, or an unticked protocol box, stops the
 * form before any request.
 */
package com.evderen.huimei.logistics.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.expressstreet.ApplyStep1Activity;

import org.junit.Test;

public class RegisterActivityTest extends AppTestBase {

    private Activity openRegister() {
        Activity chooser = launch(LoginRegisterActivity.class);
        clickText(chooser, "注册");
        return next(chooser);
    }

    /**
     * Returns the error set on the phone field, or null when none is set, so it can be compared
     * with a string resource.
     */
    private String phoneError(Activity register) {
        CharSequence error = ((EditText) register.findViewById(R.id.phone_edtv)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void aNewPhoneRegistersAndIsAskedToCompleteTheApplication() {
        Activity register = openRegister();
        type(register, R.id.phone_edtv, "13912345678");
        type(register, R.id.psw_edtx, "abc123");
        click(register, R.id.protocol_cb);
        click(register, R.id.ok_btn);
        // Registration answers asynchronously, and the started next activity marks when it has
        // finished.
        waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);

        assertEquals("注册成功", toast());
        assertEquals(3, server.user("13912345678").get("apply_status").getAsInt());
        assertEquals("13912345678", MyApplication.getInstance().getLoginUser().getLoginname());
        assertTrue(register.isFinishing());
        Activity home = next(register);
        assertTrue(home instanceof MainActivity);
        // Home, opened for a user the server stored with apply_status 3, shows a prompt toast and
        // moves on to ApplyStep1Activity by itself.
        assertEquals("请完善入驻资料", toast());
        assertTrue(next(home) instanceof ApplyStep1Activity);
    }

    @Test
    public void aMissingOrMalformedPhoneOrAnUntickedProtocolSendsNothing() {
        Activity register = openRegister();
        type(register, R.id.psw_edtx, "abc123");
        click(register, R.id.ok_btn);
        assertEquals(register.getString(R.string.register_phone_number_null), phoneError(register));

        // An eleven-digit number the format check rejects, so the phone error changes from the
        // empty message to the format message.
        type(register, R.id.phone_edtv, "12912345678");
        click(register, R.id.ok_btn);
        assertEquals(register.getString(R.string.register_error_phone_format_error), phoneError(register));

        type(register, R.id.phone_edtv, "13912345678");
        click(register, R.id.ok_btn);
        assertEquals(register.getString(R.string.register_protocol), toast());
        // None of the three failures reaches the register endpoint or creates the user.
        assertNull(server.lastRequest("/api/user/register"));
        assertNull(server.user("13912345678"));
    }
}

/*
 * Opens the password screen from the personal page and checks a successful change and the field
 * errors for empty or mismatched new passwords. It also checks the start-price row, which only the
 * station admin sees and can submit.
 */
package com.evderen.huimei.logistics.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.R;

import org.junit.Test;

public class SPModifyPasswordActivityTest extends AppTestBase {

    /**
     * Logs in with password 123456, which the change tests type as the old password, then opens
     * the screen from MineActivity.
     */
    private Activity openFromMine(String user) {
        login(user, "123456");
        Activity mine = launch(MineActivity.class);
        clickText(mine, "修改密码");
        return next(mine);
    }

    /**
     * Returns the error text on the given field, or null when none is set.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void aMatchingNewPasswordReplacesTheOldOne() {
        Activity screen = openFromMine("13800000002");
        type(screen, R.id.old_password_edtv, "123456");
        type(screen, R.id.password_edtv, "654321");
        type(screen, R.id.repassword_edtv, "654321");
        click(screen, R.id.ok_btn);
        // The screen finishes after the server accepts the change, so finishing marks when the
        // stored password can be read.
        waitUntil(screen::isFinishing);

        assertEquals("密码修改成功", toast());
        assertEquals("654321", server.user("13800000002").get("password").getAsString());
    }

    @Test
    public void emptyOrMismatchedNewPasswordsAreMarkedOnTheirFields() {
        Activity screen = openFromMine("13800000002");
        type(screen, R.id.old_password_edtv, "123456");
        click(screen, R.id.ok_btn);
        assertEquals(screen.getString(R.string.modify_pwd_new_pwd_null), error(screen, R.id.password_edtv));
        type(screen, R.id.password_edtv, "654321");
        click(screen, R.id.ok_btn);
        assertEquals(screen.getString(R.string.modify_pwd_confirm_pwd_null), error(screen, R.id.repassword_edtv));
        type(screen, R.id.repassword_edtv, "654322");
        click(screen, R.id.ok_btn);
        assertEquals(screen.getString(R.string.modify_pwd_new_confirm_pwd_not_equal), error(screen, R.id.repassword_edtv));
        assertNull(server.lastRequest("/api/user/change_info"));
    }

    @Test
    public void theStationAdminSetsTheStartPrice() {
        Activity screen = openFromMine("13800000001");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.price_rl).getVisibility());
        type(screen, R.id.price_edtv, "8元");
        click(screen, R.id.ok_btn);
        // A price with a unit suffix fails the number check and is marked on the price field,
        // while a plain decimal such as 12.5 is stored as sent.
        assertEquals(screen.getString(R.string.modify_start_price_error), error(screen, R.id.price_edtv));

        type(screen, R.id.price_edtv, "12.5");
        click(screen, R.id.ok_btn);
        waitUntil(screen::isFinishing);
        assertEquals("12.5", server.user("13800000001").get("start_price").getAsString());
    }

    @Test
    public void theStartPriceRowIsHiddenFromStaffAndFromAHuimeiStationsAdmin() {
        assertTrue(openFromMine("13800000002").findViewById(R.id.price_rl).getVisibility() != View.VISIBLE);
        // Once its logistics_id is set to 1, the same admin no longer sees the row.
        server.setUserField("13800000001", "logistics_id", "1");
        assertTrue(openFromMine("13800000001").findViewById(R.id.price_rl).getVisibility() != View.VISIBLE);
    }
}

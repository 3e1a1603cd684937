/*
 * Exercises the login screen reached from the chooser: a good account saves its credentials, sets
 * the application's user and opens home. A wrong password keeps the screen open with the server's
 * message, empty fields are caught locally, and the eye icon toggles password visibility.
 */
package com.evderen.huimei.logistics.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.utils.SPSaveData;

import org.junit.Test;

public class LoginActivityTest extends AppTestBase {

    /**
     * Reaches the login screen the way a user does, by tapping 登录 on the chooser and taking the
     * activity it started.
     */
    private Activity openLogin() {
        Activity chooser = launch(LoginRegisterActivity.class);
        clickText(chooser, "登录");
        return next(chooser);
    }

    private void submit(Activity login, String phone, String password) {
        type(login, R.id.phone_edtv, phone);
        type(login, R.id.psw_edtx, password);
        click(login, R.id.ok_btn);
    }

    @Test
    public void theSeededAccountLogsInAndOpensHome() {
        Activity login = openLogin();
        submit(login, "13800000001", "123456");
        // The login answer arrives asynchronously, so the test waits for the next started activity
        // before checking saved state.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals("登录成功", toast());
        assertEquals("13800000001", SPSaveData.loadLoginName(login));
        assertEquals("123456", SPSaveData.loadLoginPsw(login));
        assertEquals("13800000001", MyApplication.getInstance().getLoginUser().getLoginname());
        assertTrue(next(login) instanceof MainActivity);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        Activity login = openLogin();
        submit(login, "13800000001", "654321");
        // A toast is the only visible result of a rejected login, so the test waits for it to
        // appear.
        waitUntil(() -> toast() != null);

        assertEquals("密码错误", toast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(MyApplication.getInstance().getLoginUser());
    }

    @Test
    public void emptyFieldsAreCheckedBeforeAnyRequest() {
        Activity login = openLogin();
        submit(login, "13800000001", "");
        // Each empty field is reported at once, and the final null check confirms no request
        // reached the login endpoint.
        assertEquals(login.getString(R.string.login_password_null), toast());
        submit(login, "", "123456");
        assertEquals("请输入账号", toast());
        assertNull(server.lastRequest("/api/user/login"));
    }

    @Test
    public void theEyeIconShowsThePasswordAndHidesItAgain() {
        Activity login = openLogin();
        EditText password = login.findViewById(R.id.psw_edtx);
        // The starting input type is kept so the second tap can be compared with it rather than
        // with a fixed value.
        int hidden = password.getInputType();
        click(login, R.id.show_pwd_iv);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(login, R.id.show_pwd_iv);
        assertNotEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        // Only the variation bits are compared, so other flags set or cleared along the way do not
        // matter.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals(hidden & InputType.TYPE_MASK_VARIATION, password.getInputType() & InputType.TYPE_MASK_VARIATION);
    }
}

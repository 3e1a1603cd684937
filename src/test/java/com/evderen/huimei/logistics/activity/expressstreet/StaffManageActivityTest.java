/*
 * Covers the staff account screen opened from the home tile: the add form's field checks, the
 * server's refusal of a phone that already has an account, a successful add that can then log in,
 * and removal through a confirm dialog. The list is read as joined view texts after a forced
 * layout, and the add form's result is handed back to the list by hand to make the list reload.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StaffManageActivityTest extends AppTestBase {

    private Activity openStaff() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        tapHomeTile(home, "账号管理");
        Activity staff = next(home);
        waitUntil(() -> shown(staff).contains("13800000002"));
        return staff;
    }

    /**
     * Lays the window out at 480 by 3000 px, which is tall enough for every staff row to be bound
     * before the texts are collected.
     */
    private static String shown(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(3000, EXACTLY));
        d.layout(0, 0, 480, 3000);
        return String.join(" ", texts(a));
    }

    private static void fill(Activity add, String name, String phone, String password) {
        type(add, R.id.name_et, name);
        type(add, R.id.phone_et, phone);
        type(add, R.id.password_et, password);
    }

    @Test
    public void theFormChecksItsFieldsThenTheAddedAccountIsListedAndCanLogIn() {
        Activity staff = openStaff();
        clickText(staff, "添加");
        Activity add = next(staff);
        // Each case leaves one field empty or uses a 10-digit phone, and pairs it with the toast
        // expected for that case.
        String[][] cases = {{"", "13800000077", "654321", "请填写员工姓名"}, {"赵新员工", "", "654321", "请填写员工手机号"},
                {"赵新员工", "13800000077", "", "请填写员工登录密码"}, {"赵新员工", "1380000007", "654321", "请输入正确手机号"}};
        for (String[] c : cases) {
            fill(add, c[0], c[1], c[2]);
            // The button is enabled only when all three fields hold text, which in these cases is
            // only the short-phone case.
            assertEquals(c[3].equals("请输入正确手机号"), add.findViewById(R.id.next_btn).isEnabled());
            click(add, R.id.next_btn); // the checks behind the button
            assertEquals(c[3], toast());
        }
        // None of the four cases reaches the server.
        assertNull(server.lastRequest("/api/user/staff_add"));
        // A phone that already belongs to an account passes the local checks but is refused by the
        // server.
        fill(add, "赵新员工", "13800000002", "654321");
        click(add, R.id.next_btn);
        waitUntil(() -> "该手机号已有账号".equals(toast()));

        fill(add, "赵新员工", "13800000077", "654321");
        click(add, R.id.next_btn);
        waitUntil(add::isFinishing);
        assertEquals("添加成功", toast());
        // Passing the add form's result back to the list makes the list reload and show the new
        // account.
        shadowOf(staff).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        waitUntil(() -> shown(staff).contains("赵新员工 13800000077"));
        // Logging in with the new phone and password proves that the account was created with that
        // password.
        assertEquals("13800000077", login("13800000077", "654321").getLoginname());
    }

    @Test
    public void removeAsksThenTakesTheAccountOffTheListAndTheServer() {
        Activity staff = openStaff();
        clickText(staff, "移除"); // the only staff row: 李快递员 13800000002
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认移除该账号吗？", ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        // Tapping remove only opens the dialog, and the request is sent only after it is
        // confirmed.
        assertNull(server.lastRequest("/api/user/staff_remove"));
        tap(dialog.findViewById(R.id.confirm_positive));
        waitUntil(() -> "移除成功".equals(toast()) && !shown(staff).contains("13800000002"));
        // After removal, the fake server no longer has the user.
        assertNull(server.user("13800000002"));
    }

}

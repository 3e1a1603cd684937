/*
 * Drives the account-information screen: after edit_info_tv unlocks editing, picking a carrier in
 * the spinner shows that carrier's fields. Submitting sends change_logistics, and the server
 * stores the carrier, the address and a JSON account_config. A successful change logs the user out
 * and closes home. Each carrier position has its own required fields, checked locally before any
 * request, and only the station admin can unlock editing.
 */
package com.evderen.huimei.logistics.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.time.Duration;

public class SPModifyUserInfoActivityTest extends AppTestBase {


    /** Picks a carrier in the spinner; the selection reaches the screen on the next layout. */
    private static void pick(Activity screen, int position) {
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(position);
        // Idling the main looper lets the selection callback run before the test reads which field
        // groups are visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theAdminSwitchesToZhongtongAndTheServerStoresIt() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        tapHomeTile(home, "个人中心");
        Activity mine = next(home);
        clickText(mine, "修改账户信息");
        Activity screen = next(mine);
        // The stored account opens on spinner position 0 with its client code filled in.
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals("K21000119", text(screen, R.id.client_et));

        click(screen, R.id.edit_info_tv);
        // Position 2 shows zhongtong_ll, whose partner and verify fields end up inside
        // account_config.
        pick(screen, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zhongtong_ll).getVisibility());
        type(screen, R.id.partner__zhongtong_et, "ZT8801");
        type(screen, R.id.verify__zhongtong_et, "v-8801");
        type(screen, R.id.address_et, "上海市浦东新区川沙路5号");
        click(screen, R.id.submit);
        waitUntil(screen::isFinishing);

        // The server receives logistics_id 8 for position 2 and keeps the same value on the user.
        assertEquals("8", server.lastRequest("/api/user/change_logistics").get("logistics_id").getAsString());
        JsonObject stored = server.user("13800000001");
        assertEquals("8", stored.get("logistics_id").getAsString());
        assertEquals("上海市浦东新区川沙路5号", stored.get("logistics_address").getAsString());
        // account_config is held as a JSON string on the user record, so it is parsed before its
        // fields are read.
        JsonObject config = JsonParser.parseString(stored.get("account_config").getAsString()).getAsJsonObject();
        assertEquals("ZT8801", config.get("partner").getAsString());
        assertEquals("v-8801", config.get("verify").getAsString());
        // Changing the carrier ends the session: the user is cleared, the chooser opens and home
        // is closed.
        assertNull(MyApplication.getInstance().getLoginUser());
        assertTrue(next(screen) instanceof LoginRegisterActivity);
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachCarriersMissingFieldsAreNamedAndNothingIsSent() {
        login("13800000001", "123456");
        Activity screen = launch(SPModifyUserInfoActivity.class);
        click(screen, R.id.edit_info_tv);
        type(screen, R.id.client_et, "");
        click(screen, R.id.submit);
        assertEquals("商家代码/秘钥 不能为空。", toast());
        pick(screen, 2);
        click(screen, R.id.submit);
        assertEquals("电子面单账号/电子面单账号验证码 不能为空。", toast());
        pick(screen, 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.baishi_ll).getVisibility());
        click(screen, R.id.submit);
        assertEquals("站点账号/站点密码 不能为空。", toast());
        pick(screen, 1);
        type(screen, R.id.phone_et, "");
        click(screen, R.id.submit);
        assertEquals("网点地址/联系人名称/联系电话 不能为空。", toast());
        assertNull(server.lastRequest("/api/user/change_logistics"));
    }

    @Test
    public void onlyTheStationAdminCanUnlockEditing() {
        login("13800000002", "123456");
        Activity screen = launch(SPModifyUserInfoActivity.class);
        click(screen, R.id.edit_info_tv);

        assertEquals("您没有权限修改账户信息", toast());
        assertFalse(screen.findViewById(R.id.address_et).isEnabled());
        assertFalse(screen.findViewById(R.id.submit).isEnabled());
    }
}

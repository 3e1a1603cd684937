/*
 * Opens the personal page from home and compares its counts with the server's order data. It
 * checks that each count tile opens the order list with the right tab index, title and time range,
 * and which users see the account-editing button and the QR entry.
 */
package com.evderen.huimei.logistics.activity.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsCategoryOrderListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.Predicate;

public class MineActivityTest extends AppTestBase {

    private Activity openMine() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        tapHomeTile(home, "个人中心");
        return next(home);
    }

    /**
     * Returns epoch seconds of local midnight on the given day in the system zone; the start of
     * tomorrow minus one is the last second of today.
     */
    private static long start(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * Counts the server's orders that pass the predicate, so expected values follow the seeded
     * data instead of being fixed.
     */
    private long count(Predicate<JsonObject> p) {
        return server.orders().stream().filter(p).count();
    }

    @Test
    public void showsTheUserAndTheServersCounts() {
        Activity mine = openMine();
        // both answers are in; 中通 orders not cancelled: …03 …07 …11 …19 …25
        waitUntil(() -> text(mine, R.id.zhongtong_order_count).equals("5") && text(mine, R.id.today_lan_count).equals("8"));
        assertEquals("13800000001", text(mine, R.id.user_tv));
        assertEquals("NO.0001", text(mine, R.id.no_tv));
        long today = start(LocalDate.now()), month = start(LocalDate.now().withDayOfMonth(1));
        assertEquals("8", text(mine, R.id.today_lan_count));
        assertEquals("3", text(mine, R.id.today_lu_count));
        // The month figures are recomputed from the orders: one tile counts orders not in state 4
        // with lan_time from the first of the month, the other counts state 3 orders with lu_time
        // from then.
        assertEquals("" + count(o -> o.get("order_state").getAsInt() != 4 && o.get("lan_time").getAsLong() >= month),
                text(mine, R.id.wait_lan_count));
        assertEquals("" + count(o -> o.get("order_state").getAsInt() == 3 && o.get("lu_time").getAsLong() >= month),
                text(mine, R.id.all_count));
        // The statistics request is made with the person type.
        assertEquals("person", server.lastRequest("/api/user/order_tongji").get("type").getAsString());
    }

    @Test
    public void todaysAndThisMonthsCountsOpenTheirLists() {
        Activity mine = openMine();
        // Every tile's end_time is the last second of today, so a month tile spans from the first
        // of the month to the end of today.
        String dayStart = "" + start(LocalDate.now()), dayEnd = "" + (start(LocalDate.now().plusDays(1)) - 1);
        String monthStart = "" + start(LocalDate.now().withDayOfMonth(1));
        Object[][] tiles = {{R.id.today_lan_count, 3, "今日已揽件", dayStart}, {R.id.today_lu_count, 4, "今日已录价", dayStart},
                {R.id.wait_lan_count, 3, "本月已揽件", monthStart}, {R.id.all_count, 4, "本月已录价", monthStart}};
        for (Object[] tile : tiles) {
            // The tap goes to the count's parent view, the tile that handles the click.
            tap((View) mine.findViewById((Integer) tile[0]).getParent());
            Intent list = nextScreenIntent(mine);
            assertEquals(LogisticsCategoryOrderListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(tile[1], list.getIntExtra("posi", -1));
            assertEquals(tile[2], list.getStringExtra("title"));
            assertEquals(tile[3], list.getStringExtra("start_time"));
            assertEquals(dayEnd, list.getStringExtra("end_time"));
        }
    }

    @Test
    public void accountEditingAndTheQrCodeShowOnlyForTheUsersAllowed() {
        String[][] users = {{"13800000001", "0 0"}, {"13800000002", "8 0"}, {"13800000003", "8 8"}}; // 0 shown, 8 gone
        for (String[] user : users) {
            login(user[0], "123456");
            Activity mine = launch(MineActivity.class);
            // The login name is the assertion message, so a failure names the user whose
            // visibilities differ.
            assertEquals(user[0], user[1], mine.findViewById(R.id.midofy_info_btn).getVisibility() + " "
                    + mine.findViewById(R.id.myQCManage).getVisibility());
        }
    }
}

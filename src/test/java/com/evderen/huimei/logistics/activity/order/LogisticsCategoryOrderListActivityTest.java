/*
 * Checks the filtered order lists opened from tiles on the home, mine and statistics screens. For
 * each list it checks the title, the filter field and value sent to /api/order/list, and the time
 * range. The rows are read through helpers shared with LogisticsOrderListActivityTest, where day
 * headers appear as bracketed rows. Row buttons are also exercised: confirming a pickup removes
 * the order from the waiting list, and the price button opens the price screen for that order.
 */
package com.evderen.huimei.logistics.activity.order;

import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.row;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.rows;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.statuses;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.user.MineActivity;
import com.evderen.huimei.logistics.activity.user.TongJiListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The very tall screen lets every row of a list be laid out at once, so the counts cover the whole
 * list.
 */
@Config(qualifiers = "w360dp-h4000dp")
public class LogisticsCategoryOrderListActivityTest extends AppTestBase {

    private final LocalDate today = LocalDate.now();

    /**
     * Returns epoch seconds in the system zone, the unit the requests carry in start_time and
     * end_time.
     */
    private static long at(LocalDate day, int h, int m, int s) {
        return day.atTime(h, m, s).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Taps the tile, opens its list, checks its title (the tile's) and the filter and range it asked for. */
    private Activity openList(Activity from, String tile, String filter, String value, Long start) {
        tapTile(from, tile);
        Activity list = next(from);
        waitUntil(() -> !rows(body(list)).isEmpty());
        assertEquals(tile, text(list, R.id.title_tv));
        JsonObject sent = server.lastRequest("/api/order/list");
        assertEquals(value, sent.get(filter).getAsString());
        // A request without start_time gives null; otherwise the range becomes "start end", which
        // is compared with the expected start and today's 23:59:59.
        String range = sent.has("start_time") ? sent.get("start_time").getAsString() + " " + sent.get("end_time").getAsString() : null;
        assertEquals(start == null ? null : start + " " + at(today, 23, 59, 59), range);
        return list;
    }

    private static View body(Activity list) {
        return list.findViewById(R.id.container_fl);
    }

    private static List<String> headers(Activity list) {
        // Day group headers are the rows that start with a bracket.
        return rows(body(list)).stream().filter(r -> r.startsWith("[")).collect(Collectors.toList());
    }

    @Test
    public void homeMineAndStatsTilesOpenTheirFilteredListUnderTheirTitle() {
        login("13800000001", "123456");
        long todayStart = at(today, 0, 0, 0);
        long monthStart = at(today.withDayOfMonth(1), 0, 0, 0);
        // The fixture orders fall on today, yesterday and three days ago, and the last header is
        // shown as the ISO date.
        List<String> days = Arrays.asList("[今天]", "[昨天]", "[" + today.minusDays(3) + "]");

        Activity home = launch(MainActivity.class);
        // The home waiting list filters only on order_state and sends no time range.
        Activity waiting = openList(home, "待揽件", "order_state", "WAITELAN", null);
        assertEquals(days, headers(waiting));
        assertEquals(Collections.nCopies(8, "待揽件"), statuses(body(waiting)));
        assertEquals(8, statuses(body(openList(home, "今日已揽件", "is_lan", "1", todayStart))).size());

        Activity mine = launch(MineActivity.class);
        openList(mine, "今日已揽件", "is_lan", "1", todayStart);
        assertEquals(3, statuses(body(openList(mine, "今日已录价", "is_lu", "1", todayStart))).size());
        openList(mine, "本月已揽件", "is_lan", "1", monthStart);
        openList(mine, "本月已录价", "is_lu", "1", monthStart);

        // 数据统计 with a range picked: after the 23:59:59 of four days ago, up to today's
        Activity stats = launch(TongJiListActivity.class);
        // Tapping the start day opens a dialog with a date picker.
        click(stats, R.id.start_day_tv);
        Dialog picker = ShadowDialog.getLatestDialog();
        LocalDate from = today.minusDays(4);
        ((DatePicker) picker.findViewById(R.id.start_picker)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        tap(picker.findViewById(R.id.date_picker_ok));
        // The chosen day's end of day becomes start_time, so the range covers the last four days
        // up to the end of today.
        long start = at(from, 23, 59, 59);

        assertEquals(days, headers(openList(stats, "待揽件", "order_state", "WAITELAN", start)));
        // Of the orders in this range, five are waiting for a price.
        assertEquals(Collections.nCopies(5, "待录价"), statuses(body(openList(stats, "待录价", "order_state", "WAITEPRICE", start))));
        openList(stats, "已揽件", "is_lan", "1", start);
        assertFalse(statuses(body(openList(stats, "已录价", "is_lu", "1", start))).contains("待录价"));
        Activity cancelled = openList(stats, "已取消", "is_cancel", "1", start);
        // Cancelled orders exist only today and yesterday, so the list has just two headers.
        assertEquals(Arrays.asList("[今天]", "[昨天]"), headers(cancelled));
        assertEquals(Collections.nCopies(2, "已取消"), statuses(body(cancelled)));
    }

    @Test
    public void confirmPickUpOnARowMovesTheOrderOnAndGoToPriceOpensThePriceScreenForIt() {
        login("13800000001", "123456");
        Activity waiting = openList(launch(MainActivity.class), "待揽件", "order_state", "WAITELAN", null);
        TextView pickUp = row(body(waiting), "刘先生").findViewById(R.id.btn);
        assertEquals("确认揽件", pickUp.getText().toString());
        tap(pickUp);
        // Confirming the pickup drops the row, which takes the waiting count from 8 to 7.
        waitUntil(() -> statuses(body(waiting)).size() == 7);
        assertEquals("揽件成功", toast());
        assertFalse(rows(body(waiting)).contains("待揽件 刘先生"));
        // The order moves from state 1 (waiting) to 2 on the server.
        assertEquals(2, server.order("201906150000000001").get("order_state").getAsInt());

        // Opened without picking a date, the statistics list sends a range that starts at 00:00:00
        // today.
        Activity toPrice = openList(launch(TongJiListActivity.class), "待录价", "order_state", "WAITEPRICE", at(today, 0, 0, 0));
        TextView goPrice = row(body(toPrice), "刘先生").findViewById(R.id.btn);
        assertEquals("去录价", goPrice.getText().toString());
        tap(goPrice);
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda keep the intent it found for the assertions below.
        waitUntil(() -> (opened[0] = nextScreenIntent(toPrice)) != null);
        assertEquals(LogisticsLuJiaActivity.class.getName(), opened[0].getComponent().getClassName());
        // Launching the price screen with that intent shows the same order number on the screen.
        assertTrue(texts(launch(LogisticsLuJiaActivity.class, opened[0])).contains("订单号：201906150000000001"));
    }
}

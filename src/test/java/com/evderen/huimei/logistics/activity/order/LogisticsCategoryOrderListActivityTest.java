package com.evderen.huimei.logistics.activity.order;

import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.recycler;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.rows;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.statuses;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.DatePicker;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.user.MineActivity;
import com.evderen.huimei.logistics.activity.user.TongJiListActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Config(qualifiers = "w360dp-h4000dp")
public class LogisticsCategoryOrderListActivityTest extends AppTestBase {

    private final LocalDate today = LocalDate.now();

    private long at(LocalDate day, int h, int m, int s) {
        return day.atTime(h, m, s).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Taps the tile, opens the list it starts, and checks its title and what it asked the server for. */
    private Activity openList(Activity from, String tile, String title, String filter, String value, Long start) {
        tapTile(from, tile);
        Activity list = next(from);
        waitUntil(() -> !rows(list.findViewById(R.id.container_fl)).isEmpty());
        assertEquals(title, text(list, R.id.title_tv));
        JsonObject sent = server.lastRequest("/api/order/list");
        assertEquals(value, sent.get(filter).getAsString());
        JsonElement from_ = sent.get("start_time");
        JsonElement to = sent.get("end_time");
        assertEquals(start == null ? null : "" + start, from_ == null ? null : from_.getAsString());
        assertEquals(start == null ? null : "" + at(today, 23, 59, 59), to == null ? null : to.getAsString());
        return list;
    }

    private List<String> headers(Activity list) {
        List<String> out = new ArrayList<>();
        for (String row : rows(list.findViewById(R.id.container_fl))) if (row.startsWith("[")) out.add(row);
        return out;
    }

    private List<String> statusesOf(Activity list) {
        return statuses(list.findViewById(R.id.container_fl));
    }

    @Test
    public void homeMineAndStatsTilesOpenTheirFilteredListUnderTheirTitle() {
        login("13800000001", "123456");
        long todayStart = at(today, 0, 0, 0);
        long monthStart = at(today.withDayOfMonth(1), 0, 0, 0);
        List<String> days = Arrays.asList("[今天]", "[昨天]", "[" + today.minusDays(3) + "]");

        Activity home = launch(MainActivity.class);
        Activity waiting = openList(home, "待揽件", "待揽件", "order_state", "WAITELAN", null);
        assertEquals(days, headers(waiting));
        assertEquals(Collections.nCopies(8, "待揽件"), statusesOf(waiting));
        Activity todayLan = openList(home, "今日已揽件", "今日已揽件", "is_lan", "1", todayStart);
        assertEquals(8, statusesOf(todayLan).size());
        assertFalse(statusesOf(todayLan).contains("待揽件"));

        Activity mine = launch(MineActivity.class);
        openList(mine, "今日已揽件", "今日已揽件", "is_lan", "1", todayStart);
        Activity todayLu = openList(mine, "今日已录价", "今日已录价", "is_lu", "1", todayStart);
        assertEquals(3, statusesOf(todayLu).size());
        openList(mine, "本月已揽件", "本月已揽件", "is_lan", "1", monthStart);
        openList(mine, "本月已录价", "本月已录价", "is_lu", "1", monthStart);

        // 数据统计 with a range picked: after the 23:59:59 of four days ago up to today's
        Activity stats = launch(TongJiListActivity.class);
        click(stats, R.id.start_day_tv);
        Dialog picker = ShadowDialog.getLatestDialog();
        LocalDate from = today.minusDays(4);
        ((DatePicker) picker.findViewById(R.id.start_picker)).updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        tap(picker.findViewById(R.id.date_picker_ok));
        long start = at(from, 23, 59, 59);

        waiting = openList(stats, "待揽件", "待揽件", "order_state", "WAITELAN", start);
        assertEquals(days, headers(waiting));
        Activity priced = openList(stats, "待录价", "待录价", "order_state", "WAITEPRICE", start);
        assertEquals(Collections.nCopies(5, "待录价"), statusesOf(priced));
        openList(stats, "已揽件", "已揽件", "is_lan", "1", start);
        Activity lu = openList(stats, "已录价", "已录价", "is_lu", "1", start);
        assertTrue(statusesOf(lu).stream().allMatch(s -> s.equals("已付款") || s.equals("待付款")));
        Activity cancelled = openList(stats, "已取消", "已取消", "is_cancel", "1", start);
        assertEquals(Arrays.asList("[今天]", "[昨天]"), headers(cancelled));
        assertEquals(Collections.nCopies(2, "已取消"), statusesOf(cancelled));
    }

    /** The action button on the row of this receiver. */
    private TextView button(Activity list, String receiver) {
        RecyclerView rv = recycler(list.findViewById(R.id.container_fl));
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView name = row.findViewById(R.id.rec_name_tv);
            if (name != null && name.getText().toString().equals(receiver)) return row.findViewById(R.id.btn);
        }
        throw new AssertionError("no row of " + receiver);
    }

    @Test
    public void confirmPickUpOnARowMovesTheOrderOnAndGoToPriceOpensThePriceScreenForIt() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        tapTile(home, "待揽件");
        Activity waiting = next(home);
        waitUntil(() -> statusesOf(waiting).size() == 8);
        TextView pickUp = button(waiting, "刘先生");
        assertEquals("确认揽件", pickUp.getText().toString());
        tap(pickUp);
        waitUntil(() -> statusesOf(waiting).size() == 7);
        assertEquals("揽件成功", toast());
        assertFalse(rows(waiting.findViewById(R.id.container_fl)).contains("待揽件 刘先生"));
        assertEquals(2, server.order("201906150000000001").get("order_state").getAsInt());

        Activity stats = launch(TongJiListActivity.class);
        tapTile(stats, "待录价");
        Activity toPrice = next(stats);
        waitUntil(() -> rows(toPrice.findViewById(R.id.container_fl)).contains("待录价 刘先生"));
        TextView goPrice = button(toPrice, "刘先生");
        assertEquals("去录价", goPrice.getText().toString());
        tap(goPrice);
        Intent[] opened = new Intent[1];
        waitUntil(() -> (opened[0] = nextScreenIntent(toPrice)) != null);
        assertEquals(LogisticsLuJiaActivity.class.getName(), opened[0].getComponent().getClassName());
        Activity price = launch(LogisticsLuJiaActivity.class, opened[0]);
        assertTrue(texts(price).contains("订单号：201906150000000001"));
    }
}

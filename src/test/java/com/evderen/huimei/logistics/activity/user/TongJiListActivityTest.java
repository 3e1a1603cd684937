package com.evderen.huimei.logistics.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsCategoryOrderListActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivity;
import com.evderen.huimei.logistics.model.Subject;
import com.evderen.huimei.logistics.widget.SPConfirmDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class TongJiListActivityTest extends AppTestBase {

    private Activity fromHome(String tile) {
        Activity home = launch(MainActivity.class);
        GridView grid = home.findViewById(R.id.main_subject);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (tile.equals(((Subject) grid.getAdapter().getItem(i)).getName())) grid.performItemClick(null, i, i);
        }
        return next(home);
    }

    private Activity openStatistics() {
        Activity screen = fromHome("数据统计");
        waitUntil(() -> text(screen, R.id.all_count).length() > 0);
        return screen;
    }

    /** The rows of the screen's list, each as its texts joined by spaces. */
    private static List<String> rows(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 3000);
        ViewGroup swipe = (ViewGroup) ((ViewGroup) a.findViewById(R.id.super_recyclerview)).getChildAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof RecyclerView)) continue;
            RecyclerView list = (RecyclerView) swipe.getChildAt(i);
            for (int r = 0; r < list.getChildCount(); r++) out.add(String.join(" ", texts(list.getChildAt(r))));
        }
        return out;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** What the list's pull-down gesture ends in: the SwipeRefreshLayout's refresh listener. */
    private static void pull(Activity a) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((ViewGroup) a.findViewById(R.id.super_recyclerview)).getChildAt(0);
        assertTrue(swipe.isEnabled());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static String seconds(LocalDate day, int h, int m, int s) {
        return String.valueOf(day.atTime(h, m, s).atZone(ZoneId.systemDefault()).toEpochSecond());
    }

    private static int[] counts(Activity a) {
        int[] ids = {R.id.all_count, R.id.quxiao_count, R.id.wait_lanjian_count, R.id.lanjian_count, R.id.wait_lujia_count,
                R.id.lujia_count, R.id.tv_tongji_nopay, R.id.tv_tongji_payed, R.id.tv_tongji_transfer_count};
        int[] out = new int[ids.length];
        for (int i = 0; i < ids.length; i++) out[i] = Integer.parseInt(text(a, ids[i]));
        return out;
    }

    private static SPConfirmDialog confirmDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SPConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        return (SPConfirmDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void todaysCountsThenAPickedRangeComeFromTheServer() {
        login("13800000001", "123456");
        Activity screen = openStatistics();
        // seeded today: 15 orders, 1 cancelled, 6 waiting, 8 picked up, 4 waiting for a price, 3 priced,
        // 2 unsettled, none settled, 1 transfer
        assertEquals("[15, 1, 6, 8, 4, 3, 2, 0, 1]", java.util.Arrays.toString(counts(screen)));
        assertEquals(List.of("圆通速递 67% 10单", "中通快递 20% 3单", "百世快递 7% 1单", "汇美快递 7% 1单"), rows(screen));

        LocalDate yesterday = LocalDate.now().minusDays(1);
        LocalDate fourDaysAgo = LocalDate.now().minusDays(4);
        click(screen, R.id.start_day_tv);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.start_picker)).updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        ((DatePicker) picker.findViewById(R.id.end_picker)).updateDate(fourDaysAgo.getYear(), fourDaysAgo.getMonthValue() - 1, fourDaysAgo.getDayOfMonth());
        tap(picker.findViewById(R.id.date_picker_ok));

        DateTimeFormatter shown = DateTimeFormatter.ofPattern("yyyy.MM.dd");
        assertEquals(fourDaysAgo.format(shown) + "(不含)", text(screen, R.id.start_day_tv));
        assertEquals(yesterday.format(shown), text(screen, R.id.end_day_tv));
        String start = seconds(fourDaysAgo, 23, 59, 59), end = seconds(yesterday, 23, 59, 59);
        waitUntil(() -> !text(screen, R.id.all_count).equals("15"));
        JsonObject sent = server.lastRequest("/api/user/order_tongji");
        assertEquals("all", sent.get("type").getAsString());
        assertEquals(start, sent.get("start_time").getAsString());
        assertEquals(end, sent.get("end_time").getAsString());
        long created = server.orders().stream().map(o -> o.get("create_time").getAsLong())
                .filter(t -> t >= Long.parseLong(start) && t <= Long.parseLong(end)).count();
        assertEquals(String.valueOf(created), text(screen, R.id.all_count));
        int listed = 0;
        for (String row : rows(screen)) listed += Integer.parseInt(row.substring(row.lastIndexOf(' ') + 1, row.length() - 1));
        assertEquals(created, listed);
    }

    @Test
    public void eachCountOpensItsListWithTheRange() {
        login("13800000001", "123456");
        Activity screen = openStatistics();
        String start = seconds(LocalDate.now(), 0, 0, 0), end = seconds(LocalDate.now(), 23, 59, 59);
        int[] ids = {R.id.all_count, R.id.wait_lanjian_count, R.id.wait_lujia_count, R.id.lanjian_count, R.id.lujia_count, R.id.quxiao_count};
        for (int posi = 0; posi < ids.length; posi++) {
            tap((View) screen.findViewById(ids[posi]).getParent());
            Intent list = nextScreenIntent(screen);
            Class<?> expected = posi == 0 ? LogisticsOrderListActivity.class : LogisticsCategoryOrderListActivity.class;
            assertEquals(expected.getName(), list.getComponent().getClassName());
            assertEquals(posi, list.getIntExtra("posi", -1));
            assertEquals(start, list.getStringExtra("start_time"));
            assertEquals(end, list.getStringExtra("end_time"));
        }
    }

    @Test
    public void pullingDownReloadsTheCounts() throws Exception {
        login("13800000001", "123456");
        Activity screen = openStatistics();
        server.setOrderField("201906150000000001", "order_state", 4);
        pull(screen);
        waitUntil(() -> text(screen, R.id.quxiao_count).equals("2"));
        assertEquals("5", text(screen, R.id.wait_lanjian_count));
    }

    @Test
    public void withdrawShowsTheAccountAndSendsGetMoney() {
        login("13800000001", "123456");
        Activity screen = openStatistics();
        click(screen, R.id.ll_tixian);
        SPConfirmDialog dialog = confirmDialog();
        // unsettled: orders …10 (16), …11 (9 + 3 insurance), …19 (15)
        assertEquals("请核对信息：王建国,13800000001, 可提现金额：43", ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.confirm_negative).getVisibility());
        assertEquals("提现", ((TextView) dialog.findViewById(R.id.confirm_positive)).getText().toString());

        tap(dialog.findViewById(R.id.confirm_positive));
        waitUntil(() -> "提现申请已提交，请等待到账".equals(toast()));
        assertEquals(4, server.transfers().size());
        assertTrue(server.order("201906150000000010").get("order_statis_id").getAsInt() > 0);
    }

    @Test
    public void withdrawIsOnlyForTheStationOwnerAndOtherwiseShowsTheServersTips() {
        for (String other : new String[]{"13800000002", "13800000003"}) {
            login(other, "123456");
            Activity screen = launch(TongJiListActivity.class);
            assertEquals(View.GONE, screen.findViewById(R.id.ll_tixian).getVisibility());
        }
        server.setUserField("13800000001", "realname", "");
        login("13800000001", "123456");
        Activity screen = launch(TongJiListActivity.class);
        click(screen, R.id.ll_tixian);
        SPConfirmDialog dialog = confirmDialog();
        assertEquals("请先完善实名信息后再提现", ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.confirm_negative).getVisibility());
        assertEquals("退出", ((TextView) dialog.findViewById(R.id.confirm_positive)).getText().toString());
        tap(dialog.findViewById(R.id.confirm_positive));
        assertTrue(!dialog.isShowing());
        assertNull(server.lastRequest("/api/user/withdraw"));
    }
}

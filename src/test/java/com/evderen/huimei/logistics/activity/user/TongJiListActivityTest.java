/*
 * Drives the statistics screen in Robolectric against the fake server that AppTestBase provides as
 * server. openStatistics logs in, goes through the home tile and waits for the first answers, so
 * every test starts from today's seeded numbers. shown lays the window out and joins its texts for
 * whole-screen checks. The tests then pick a date range, open the count lists, pull to reload and
 * withdraw, checking both the screen and what the server received or holds.
 */
package com.evderen.huimei.logistics.activity.user;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsCategoryOrderListActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;

public class TongJiListActivityTest extends AppTestBase {

    /**
     * Logging in comes before the launch, so home shows this account's tiles. The wait for answers
     * means callers see filled counts rather than the empty layout.
     */
    private Activity openStatistics() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        tapHomeTile(home, "数据统计");
        Activity screen = next(home);
        waitForAnswers();
        return screen;
    }

    /**
     * Runs one measure and layout pass at a fixed 480 by 3000 pixels before texts are collected,
     * because a RecyclerView only creates its rows during layout. The tall height keeps all the
     * scrolling content inside one page.
     */
    private static String shown(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(3000, EXACTLY));
        d.layout(0, 0, 480, 3000);
        return String.join(" ", texts(a));
    }

    /**
     * Gives epoch seconds in the JVM's default zone, for example the last second of a day for
     * (day, 23, 59, 59). The expected request times rely on the app using that same zone.
     */
    private static long seconds(LocalDate day, int h, int m, int s) {
        return day.atTime(h, m, s).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Waits for the confirm dialog, checks it shows the message with only this button, and taps it. */
    private static Dialog confirm(String message, String button) {
        // The dialog can appear only after a server answer, so this waits for the newest dialog to
        // have the confirm layout before reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
        assertEquals(button, ((TextView) dialog.findViewById(R.id.confirm_positive)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.confirm_negative).getVisibility());
        tap(dialog.findViewById(R.id.confirm_positive));
        return dialog;
    }

    @Test
    public void todaysCountsThenAPickedRangeComeFromTheServer() {
        // Each seeded courier share is that courier's orders over all 15, rounded. For example, 10
        // of 15 is 66.7% and shows as 67%, and 1 of 15 is 6.7% and shows as 7%.
        Activity screen = openStatistics();
        // seeded today: 2 unsettled, 0 settled, 1 transfer; 15 orders, 6 waiting, 8 picked up, 4 to price, 3 priced, 1 cancelled
        assertTrue(shown(screen).contains("2 未结算 0 已结算 1 转账记录 1 提现 开始日期 至 结束日期 15 全部订单 6 待揽件 8 已揽件 4 待录价 "
                + "3 已录价 1 已取消 各快递公司订单占比 圆通速递 67% 10单 中通快递 20% 3单 百世快递 7% 1单 汇美快递 7% 1单"));

        LocalDate end = LocalDate.now().minusDays(1), start = LocalDate.now().minusDays(4);
        click(screen, R.id.start_day_tv);
        // The later day goes into the start picker on purpose. The label checks below expect the
        // screen to swap the days, putting the earlier one first.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.start_picker)).updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        ((DatePicker) picker.findViewById(R.id.end_picker)).updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        tap(picker.findViewById(R.id.date_picker_ok));

        // The start label ends in (不含) because the request starts at that day's last second, which
        // leaves the day itself out.
        assertEquals(start.toString().replace('-', '.') + "(不含)", text(screen, R.id.start_day_tv));
        assertEquals(end.toString().replace('-', '.'), text(screen, R.id.end_day_tv));
        waitUntil(() -> !text(screen, R.id.all_count).equals("15"));
        var sent = server.lastRequest("/api/user/order_tongji");
        // Both bounds are a day's last second. With the start four days ago and the end yesterday,
        // the range covers three days ago from midnight through yesterday 23:59:59, plus the
        // single closing second of the start day.
        long from = seconds(start, 23, 59, 59), to = seconds(end, 23, 59, 59);
        assertEquals("all " + from + " " + to, sent.get("type").getAsString() + " " + sent.get("start_time").getAsString()
                + " " + sent.get("end_time").getAsString());
        // The expected total is counted from the server's seeded orders by create_time within the
        // same inclusive bounds, so no fixed number has to follow the moving dates.
        assertEquals("" + server.orders().stream().mapToLong(o -> o.get("create_time").getAsLong()).filter(t -> t >= from && t <= to).count(),
                text(screen, R.id.all_count));
        assertTrue(shown(screen).contains("圆通速递 50% 6单"));
    }

    @Test
    public void theCountsOpenTheirListsWithTheRangeAndAPullReloadsThem() throws Exception {
        Activity screen = openStatistics();
        // The array order must match the posi values the screen sends. Index 0 opens the plain
        // order list, and every other count opens the category list with its own index.
        int[] counts = {R.id.all_count, R.id.wait_lanjian_count, R.id.wait_lujia_count, R.id.lanjian_count, R.id.lujia_count, R.id.quxiao_count};
        for (int posi = 0; posi < counts.length; posi++) {
            tap((View) screen.findViewById(counts[posi]).getParent());
            var list = nextScreenIntent(screen);
            assertEquals((posi == 0 ? LogisticsOrderListActivity.class : LogisticsCategoryOrderListActivity.class).getName(),
                    list.getComponent().getClassName());
            assertEquals(posi, list.getIntExtra("posi", -1));
            // Without a picked range, the lists get today from 00:00:00 to 23:59:59, unlike a
            // picked range, whose start is a day's last second.
            assertEquals(seconds(LocalDate.now(), 0, 0, 0) + " " + seconds(LocalDate.now(), 23, 59, 59),
                    list.getStringExtra("start_time") + " " + list.getStringExtra("end_time"));
        }

        // After order …0001 becomes state 4, the reload moves the cancelled count from 1 to 2 and
        // the waiting count from 6 to 5. That proves the screen fetched again.
        server.setOrderField("201906150000000001", "order_state", 4);
        var swipe = (SwipeRefreshLayout) ((ViewGroup) screen.findViewById(R.id.super_recyclerview)).getChildAt(0);
        assertTrue(swipe.isEnabled());
        // Calling the listener from this private field runs the same reload without simulating a
        // drag. The lookup throws NoSuchFieldException if the library names the field differently.
        var listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a finished pull calls
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> text(screen, R.id.quxiao_count).equals("2"));
        assertEquals("5", text(screen, R.id.wait_lanjian_count));
    }

    @Test
    public void withdrawShowsTheAccountAndSendsGetMoney() {
        Activity screen = openStatistics();
        // The amount in the message is the sum of the unsettled orders listed below, insurance
        // included: 16 + (9 + 3) + 15 = 43.
        click(screen, R.id.ll_tixian);
        // unsettled: orders …10 (16), …11 (9 + 3 insurance), …19 (15)
        confirm("请核对信息：王建国,13800000001, 可提现金额：43", "提现");
        waitUntil(() -> "提现申请已提交，请等待到账".equals(toast()));
        assertEquals(4, server.transfers().size());
        assertTrue(server.order("201906150000000010").get("order_statis_id").getAsInt() > 0);
    }

    @Test
    public void withdrawIsOnlyForTheStationOwnerAndOtherwiseShowsTheServersTips() {
        for (String other : new String[]{"13800000002", "13800000003"}) {
            login(other, "123456");
            assertEquals(View.GONE, launch(TongJiListActivity.class).findViewById(R.id.ll_tixian).getVisibility());
        }
        // The name is cleared before openStatistics logs in, so the owner already lacks it when
        // the screen loads.
        server.setUserField("13800000001", "realname", "");
        Activity screen = openStatistics();
        click(screen, R.id.ll_tixian);
        assertTrue(!confirm("请先完善实名信息后再提现", "退出").isShowing());
        assertNull(server.lastRequest("/api/user/withdraw"));
    }
}

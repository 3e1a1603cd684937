package com.evderen.huimei.logistics.activity.expressstreet;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderInfoActivity;
import com.evderen.huimei.logistics.activity.user.TongJiListActivity;
import com.evderen.huimei.logistics.adapter.AccountManageTabAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountManageActivityTest extends AppTestBase {

    /** From the statistics screen, taps the tile showing this count. */
    private Activity openFromStatistics(int countId) {
        login("13800000001", "123456");
        Activity statistics = launch(TongJiListActivity.class);
        tap((View) statistics.findViewById(countId).getParent());
        return next(statistics);
    }

    private static View tab(Activity a, int position) {
        ViewPager pager = a.findViewById(R.id.viewpage);
        return ((AccountManageTabAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static void layout(Activity a, int height) {
        View d = a.getWindow().getDecorView();
        d.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(height, EXACTLY));
        d.layout(0, 0, 480, height);
    }

    /** The texts of the view, laid out from the top of its list and tall enough for every row. */
    private static String shown(Activity a, View root) {
        RecyclerView list = find(root, RecyclerView.class);
        if (list != null) list.scrollToPosition(0);
        layout(a, 8000);
        return String.join(" ", seen(root));
    }

    private static List<String> seen(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(seen(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (seen(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row with " + text);
    }

    private static String time(JsonObject o, String field, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(o.get(field).getAsLong() * 1000));
    }

    @Test
    public void eachStatisticsTileOpensItsTabWithTheServersList() {
        Activity bills = openFromStatistics(R.id.tv_tongji_payed);
        assertEquals(0, ((ViewPager) bills.findViewById(R.id.viewpage)).getCurrentItem());
        waitUntil(() -> shown(bills, tab(bills, 0)).contains("¥"));
        for (JsonObject b : server.bills()) {
            String bill = "¥" + b.get("money").getAsString() + " " + b.get("date").getAsString() + " 税费： ¥" + b.get("taxfee").getAsString();
            assertTrue(shown(bills, tab(bills, 0)), shown(bills, tab(bills, 0)).contains(bill));
        }

        Activity unsettled = openFromStatistics(R.id.tv_tongji_nopay);
        assertEquals(1, ((ViewPager) unsettled.findViewById(R.id.viewpage)).getCurrentItem());
        waitUntil(() -> shown(unsettled, tab(unsettled, 1)).contains("已付款"));
        // unsettled: …10 and …11 of today, …19 of yesterday
        String[] days = shown(unsettled, tab(unsettled, 1)).split("昨天");
        assertTrue(days[0].startsWith("今天") && days[0].contains("YT9100000000010") && days[0].contains("750000000011"));
        assertTrue(days[1].contains("750000000019"));

        Activity transfers = openFromStatistics(R.id.tv_tongji_transfer_count);
        assertEquals(2, ((ViewPager) transfers.findViewById(R.id.viewpage)).getCurrentItem());
        waitUntil(() -> shown(transfers, tab(transfers, 2)).contains("转账金额"));
        JsonObject done = server.transfers().get(0);
        assertEquals("转账金额： 24.85 处理中 申请时间： " + time(server.transfers().get(2), "start_time", "yyyy-MM-dd HH:mm")
                        + " 转账金额： 34.79 已停止转款 申请时间： " + time(server.transfers().get(1), "start_time", "yyyy-MM-dd HH:mm")
                        + " 转账金额： 40.75 申请时间： " + time(done, "start_time", "yyyy-MM-dd HH:mm")
                        + " 到账时间： " + time(done, "end_time", "yyyy-MM-dd HH:mm"),
                shown(transfers, tab(transfers, 2)));
    }

    @Test
    public void anUnsettledOrderOpensOnTap() {
        Activity accounts = openFromStatistics(R.id.tv_tongji_nopay);
        waitUntil(() -> shown(accounts, tab(accounts, 1)).contains("750000000011"));
        tap(row(find(tab(accounts, 1), RecyclerView.class), "750000000011"));
        Intent order = nextScreenIntent(accounts);
        assertEquals(LogisticsOrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("11", order.getStringExtra("id"));
    }

    @Test
    public void aTransferOpensItsLines() {
        Activity accounts = openFromStatistics(R.id.tv_tongji_transfer_count);
        waitUntil(() -> shown(accounts, tab(accounts, 2)).contains("40.75"));
        tap(row(find(tab(accounts, 2), RecyclerView.class), "40.75"));
        Activity info = next(accounts);
        assertTrue(info instanceof TransferInfoActivity);
        waitUntil(() -> shown(info, info.getWindow().getDecorView()).contains("成功"));
        JsonObject line = server.transfers().get(0).getAsJsonArray("lines").get(0).getAsJsonObject();
        assertTrue(shown(info, info.getWindow().getDecorView()).contains("结算提现 成功 金额： 40.75 备注： 已转入微信零钱 时间： "
                + time(line, "payment_time", "yyyy-MM-dd HH:mm:ss") + " 流水号： 1000018801201906130015551234"));
    }

    @Test
    public void loadMoreAndPullToRefreshPageThroughTheServer() throws Exception {
        for (JsonObject o : server.orders()) {
            String num = o.get("orderNum").getAsString();
            server.setOrderField(num, "order_state", 3);
            server.setOrderField(num, "pay_state", 1);
            server.setOrderField(num, "order_statis_id", 0);
        }
        Activity accounts = openFromStatistics(R.id.tv_tongji_nopay);
        View tab = tab(accounts, 1);
        waitUntil(() -> rows(accounts, tab) == 10);

        layout(accounts, 800);
        find(tab, RecyclerView.class).scrollBy(0, 100000);
        waitUntil(() -> rows(accounts, tab) == 20);
        assertEquals("2", server.lastRequest("/api/user/weijiesuan_list").get("page").getAsString());

        SwipeRefreshLayout swipe = find(tab, SwipeRefreshLayout.class);
        assertTrue(swipe.isEnabled());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a finished pull calls
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> rows(accounts, tab) == 10);
        assertEquals("1", server.lastRequest("/api/user/weijiesuan_list").get("page").getAsString());
    }

    private static int rows(Activity a, View tab) {
        return shown(a, tab).split("已付款", -1).length - 1;
    }
}

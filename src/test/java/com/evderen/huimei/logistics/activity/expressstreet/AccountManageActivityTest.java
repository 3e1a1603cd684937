package com.evderen.huimei.logistics.activity.expressstreet;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccountManageActivityTest extends AppTestBase {

    private Activity open(int countId, int tab) {
        login("13800000001", "123456");
        Activity statistics = launch(TongJiListActivity.class);
        tap((View) statistics.findViewById(countId).getParent());
        Activity accounts = next(statistics);
        assertEquals(tab, ((ViewPager) accounts.findViewById(R.id.viewpage)).getCurrentItem());
        waitUntil(() -> list(accounts, tab).getChildCount() > 0);
        return accounts;
    }

    private static RecyclerView list(Activity a, int tab) {
        ViewPager pager = a.findViewById(R.id.viewpage);
        ViewGroup swipe = (ViewGroup) ((ViewGroup) ((AccountManageTabAdapter) pager.getAdapter()).getItem(tab)
                .getView().findViewById(R.id.super_recyclerview)).getChildAt(0);
        for (int i = 0; ; i++) if (swipe.getChildAt(i) instanceof RecyclerView) return (RecyclerView) swipe.getChildAt(i);
    }

    /** The texts of the screen (every tab), with this tab's list laid out from its top on a screen of this height. */
    private static String shown(Activity a, int tab, int height) {
        list(a, tab).scrollToPosition(0);
        View d = a.getWindow().getDecorView();
        d.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(height, EXACTLY));
        d.layout(0, 0, 480, height);
        return String.join(" ", texts(a));
    }

    private static void tapRow(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(id);
            if (shown != null && shown.getText().toString().equals(text)) tap(list.getChildAt(i));
        }
    }

    /** A finished pull on the tab's list. */
    private static void pull(RecyclerView list) throws ReflectiveOperationException {
        var swipe = (SwipeRefreshLayout) list.getParent();
        assertTrue(swipe.isEnabled());
        var listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a finished pull calls
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static String time(JsonObject o, String field, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(o.get(field).getAsLong() * 1000));
    }

    @Test
    public void settledBillsShowAmountFeeAndDate() {
        Activity accounts = open(R.id.tv_tongji_payed, 0);
        for (JsonObject b : server.bills()) {
            assertTrue(shown(accounts, 0, 3000).contains("¥" + b.get("money").getAsString() + " " + b.get("date").getAsString()
                    + " 税费： ¥" + b.get("taxfee").getAsString()));
        }
    }

    @Test
    public void unsettledOrdersAreGroupedByDayAndOpenOnTap() {
        Activity accounts = open(R.id.tv_tongji_nopay, 1);
        String[] days = shown(accounts, 1, 3000).split("今天|昨天"); // unsettled: …10 and …11 of today, …19 of yesterday
        assertTrue(days[1].contains("YT9100000000010") && days[1].contains("750000000011"));
        assertTrue(days[2].contains("750000000019"));
        tapRow(list(accounts, 1), R.id.order_num_tv, "750000000011");
        var order = nextScreenIntent(accounts);
        assertEquals(LogisticsOrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("11", order.getStringExtra("id"));
    }

    @Test
    public void transfersShowTheirStateAndOpenTheirLines() throws Exception {
        Activity accounts = open(R.id.tv_tongji_transfer_count, 2);
        List<JsonObject> transfers = server.transfers(); // newest first: 3 pending, 2 stopped, 1 paid
        assertTrue(shown(accounts, 2, 3000).matches(".*转账金额： 24.85 处理中 .* 34.79 已停止转款 .* 40.75 申请时间： "
                + time(transfers.get(0), "start_time", "yyyy-MM-dd HH:mm") + " 到账时间： " + time(transfers.get(0), "end_time", "yyyy-MM-dd HH:mm") + ".*"));

        server.setTransferField(3, "status", 3); // meanwhile the pending one is paid
        server.setTransferField(3, "end_time", System.currentTimeMillis() / 1000);
        pull(list(accounts, 2));
        waitUntil(() -> shown(accounts, 2, 3000).matches(".*转账金额： 24.85 申请时间： \\S+ \\S+ 到账时间： .* 34.79 已停止转款 .*"));

        tapRow(list(accounts, 2), R.id.money_tv, "40.75");
        Activity info = next(accounts);
        waitUntil(() -> String.join(" ", texts(info)).contains("结算提现 成功 金额： 40.75 备注： 已转入微信零钱 时间： "
                + time(transfers.get(0).getAsJsonArray("lines").get(0).getAsJsonObject(), "payment_time", "yyyy-MM-dd HH:mm:ss")
                + " 流水号： 1000018801201906130015551234"));
    }

    @Test
    public void loadMoreAndPullToRefreshPageThroughTheServer() throws Exception {
        for (JsonObject o : server.orders()) {
            String num = o.get("orderNum").getAsString();
            server.setOrderField(num, "order_state", 3);
            server.setOrderField(num, "pay_state", 1);
            server.setOrderField(num, "order_statis_id", 0);
        }
        Activity accounts = open(R.id.tv_tongji_nopay, 1);
        assertEquals(10, shown(accounts, 1, 8000).split("已付款").length - 1);
        shown(accounts, 1, 800);
        list(accounts, 1).scrollBy(0, 100000);
        waitUntil(() -> shown(accounts, 1, 8000).split("已付款").length - 1 == 20);

        pull(list(accounts, 1));
        waitUntil(() -> shown(accounts, 1, 8000).split("已付款").length - 1 == 10);
    }
}

package com.evderen.huimei.logistics.activity.order;

import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.recycler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LogisticsOrderListInterceptActivityTest extends AppTestBase {

    private static final String ORDER_14 = "201906150000000014";   // 陶先生, 拦截中
    private static final String ORDER_21 = "201906140000000021";   // 奚女士, 拦截中

    /** Home → the 订单拦截 tile of the menu grid → the interception list, both tabs loaded. */
    private Activity openInterceptions() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        GridView grid = home.findViewById(R.id.main_subject);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (labels(grid.getChildAt(i)).contains("订单拦截")) {
                grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
            }
        }
        Activity list = next(home);
        waitUntil(() -> rows(list, 0).size() == 2 && rows(list, 1).size() == 2);
        return list;
    }

    private static List<String> labels(View item) {
        List<String> out = new ArrayList<>();
        if (item instanceof TextView) out.add(((TextView) item).getText().toString());
        if (item instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) item).getChildCount(); i++) {
                out.addAll(labels(((ViewGroup) item).getChildAt(i)));
            }
        }
        return out;
    }

    private static RecyclerView page(Activity list, int i) {
        ViewPager pager = list.findViewById(R.id.viewpage);
        return recycler(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView());
    }

    /** The rows of a tab as shown: "state receiver". */
    private static List<String> rows(Activity list, int tab) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = page(list, tab);
        if (rv == null || !rv.isShown()) return out;
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_orderPrint_item_state)).getText() + " "
                    + ((TextView) rv.getChildAt(i).findViewById(R.id.tv_orderPrint_item_pName)).getText());
        }
        Collections.sort(out);
        return out;
    }

    private static View row(Activity list, int tab, String receiver) {
        RecyclerView rv = page(list, tab);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_orderPrint_item_pName)).getText().toString().equals(receiver)) return row;
        }
        throw new AssertionError("no row of " + receiver);
    }

    /** The confirmation now showing: checks its question and taps one of its buttons. */
    private static void answer(String question, int button) {
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) confirm.findViewById(R.id.confirm_message)).getText().toString());
        tap(confirm.findViewById(button));
    }

    @Test
    public void confirmingARowsInterceptionMovesTheOrderToIntercepted() {
        Activity list = openInterceptions();
        assertEquals(Arrays.asList("确认拦截 奚女士", "确认拦截 陶先生"), rows(list, 0));
        assertEquals(Arrays.asList("已拦截 苗女士", "已拦截 金女士"), rows(list, 1));

        tap(row(list, 0, "陶先生").findViewById(R.id.tv_orderPrint_item_state));
        answer("确认拦截该订单？", R.id.confirm_negative);
        assertNull(server.lastRequest("/api/order/intercept"));

        tap(row(list, 0, "陶先生").findViewById(R.id.tv_orderPrint_item_state));
        answer("确认拦截该订单？", R.id.confirm_positive);
        waitUntil(() -> rows(list, 0).equals(Collections.singletonList("确认拦截 奚女士")));
        assertEquals("拦截成功", toast());
        JsonObject order = server.order(ORDER_14);
        assertEquals(5, order.get("order_state").getAsInt());
        assertEquals(1, order.get("lanjie_state").getAsInt());
        assertEquals("寄件人要求退回", order.get("lanjie_reason").getAsString());

        clickText(list, "已拦截");
        assertEquals(1, ((ViewPager) list.findViewById(R.id.viewpage)).getCurrentItem());
        waitUntil(() -> rows(list, 1).size() == 3);
        assertEquals(Arrays.asList("已拦截 苗女士", "已拦截 金女士", "已拦截 陶先生"), rows(list, 1));
    }

    @Test
    public void theDetailsScreenInterceptsWithTheExtraReasonTyped() {
        Activity list = openInterceptions();
        tap(row(list, 0, "奚女士"));
        Activity info = next(list);
        waitUntil(() -> text(info, R.id.status_tv).equals("拦截中"));
        assertEquals(ORDER_21, text(info, R.id.order_sn_tv));
        assertEquals("地址填写错误", text(info, R.id.intercept_content));

        type(info, R.id.other_reason_edit, " 收件人电话停机 ");
        clickText(info, "确认拦截");
        answer("确认拦截该订单？", R.id.confirm_positive);
        waitUntil(() -> text(info, R.id.status_tv).equals("已拦截"));
        assertEquals("拦截成功", toast());
        JsonObject order = server.order(ORDER_21);
        assertEquals(5, order.get("order_state").getAsInt());
        assertEquals(1, order.get("lanjie_state").getAsInt());
        assertEquals("地址填写错误 收件人电话停机", order.get("lanjie_reason").getAsString());
        assertEquals("地址填写错误 收件人电话停机", text(info, R.id.intercept_content));
    }
}

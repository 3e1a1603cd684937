/*
 * Tests interception, both from the list and from the details screen. The list has two tabs,
 * orders waiting to be intercepted and orders already intercepted, and an interception goes
 * through only when the confirmation dialog is answered positively. Each test reaches the list
 * from the home grid and waits until both tabs show two rows. It then checks the server's record
 * and how the tabs change. The page, row and sort helpers come from
 * LogisticsOrderListActivityTest, so rows read as status and receiver.
 */
package com.evderen.huimei.logistics.activity.order;

import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.first;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.page;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.row;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.rows;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.showing;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.sorted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LogisticsOrderListInterceptActivityTest extends AppTestBase {

    /** Home → the 订单拦截 item of the menu grid → the interception list, both tabs loaded. */
    private Activity openInterceptions() {
        return openInterceptions(false);
    }

    /** As above; where asked, the system recreates the list first (as after a rotation). */
    private Activity openInterceptions(boolean recreated) {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        GridView grid = home.findViewById(R.id.main_subject);
        // The caption is found first, then climbed to the grid's direct child, so
        // getPositionForView can give the position for the click.
        View item = first(grid, showing("订单拦截"));
        while (item.getParent() != grid) item = (View) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        Activity list = next(home, recreated);
        // Both tabs must have loaded; sorting makes the comparisons independent of the order the
        // server returns.
        waitUntil(() -> tab(list, 0).size() == 2 && tab(list, 1).size() == 2);
        return list;
    }

    private static List<String> tab(Activity list, int i) {
        return sorted(rows(page(list, i)));
    }

    /** Checks the question of the confirmation showing and taps one of its buttons. */
    private static void answer(int button) {
        // Fails unless the latest dialog asks 确认拦截该订单？, then taps the chosen button.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认拦截该订单？", ((TextView) confirm.findViewById(R.id.confirm_message)).getText().toString());
        tap(confirm.findViewById(button));
    }

    @Test
    public void confirmingARowsInterceptionMovesTheOrderToIntercepted() {
        Activity list = openInterceptions();
        assertEquals(Arrays.asList("确认拦截 奚女士", "确认拦截 陶先生"), tab(list, 0));
        assertEquals(Arrays.asList("已拦截 苗女士", "已拦截 金女士"), tab(list, 1));

        // Tapping the row's state label, not the row itself, asks for the interception; the
        // negative answer sends no intercept request.
        tap(row(page(list, 0), "陶先生").findViewById(R.id.tv_orderPrint_item_state));
        answer(R.id.confirm_negative);
        assertNull(server.lastRequest("/api/order/intercept"));

        tap(row(page(list, 0), "陶先生").findViewById(R.id.tv_orderPrint_item_state));
        answer(R.id.confirm_positive);
        // After the positive answer the order leaves the pending tab and is stored with state 5
        // and lanjie_state 1, keeping the reason it already had.
        waitUntil(() -> tab(list, 0).equals(Collections.singletonList("确认拦截 奚女士")));
        assertEquals("拦截成功", toast());
        JsonObject order = server.order("201906150000000014");
        assertEquals(5, order.get("order_state").getAsInt());
        assertEquals(1, order.get("lanjie_state").getAsInt());
        assertEquals("寄件人要求退回", order.get("lanjie_reason").getAsString());

        // Tapping the 已拦截 title selects that page and reloads it, now with three orders.
        clickText(list, "已拦截");
        assertEquals(1, ((ViewPager) list.findViewById(R.id.viewpage)).getCurrentItem());
        waitUntil(() -> tab(list, 1).size() == 3);
        assertEquals(Arrays.asList("已拦截 苗女士", "已拦截 金女士", "已拦截 陶先生"), tab(list, 1));
    }

    @Test
    public void aListRecreatedByTheSystemKeepsEachTabsFilter() {
        Activity list = openInterceptions(true);
        // After recreation each tab still shows its own filter's orders, and reloading 已拦截 gives
        // the same two.
        assertEquals(Arrays.asList("确认拦截 奚女士", "确认拦截 陶先生"), tab(list, 0));
        assertEquals(Arrays.asList("已拦截 苗女士", "已拦截 金女士"), tab(list, 1));
        clickText(list, "已拦截");
        waitForAnswers();
        assertEquals(Arrays.asList("已拦截 苗女士", "已拦截 金女士"), tab(list, 1));
    }

    @Test
    public void theDetailsScreenInterceptsWithTheExtraReasonTyped() {
        Activity list = openInterceptions();
        // A tap elsewhere on the row opens the details, which show the pending status and the
        // reason already given.
        tap(row(page(list, 0), "奚女士"));
        Activity info = next(list);
        waitUntil(() -> text(info, R.id.status_tv).equals("拦截中"));
        assertEquals("201906140000000021", text(info, R.id.order_sn_tv));
        assertEquals("地址填写错误", text(info, R.id.intercept_content));

        // The typed text has spaces at both ends; the stored reason becomes the existing reason,
        // one space, then the trimmed text: 地址填写错误 收件人电话停机.
        type(info, R.id.other_reason_edit, " 收件人电话停机 ");
        clickText(info, "确认拦截");
        answer(R.id.confirm_positive);
        waitUntil(() -> text(info, R.id.status_tv).equals("已拦截"));
        assertFalse(texts(info).contains("确认拦截"));
        assertEquals(2, Collections.frequency(texts(info), "已拦截")); // the status and the inert button
        JsonObject order = server.order("201906140000000021");
        assertEquals(5, order.get("order_state").getAsInt());
        assertEquals("地址填写错误 收件人电话停机", order.get("lanjie_reason").getAsString());
    }
}

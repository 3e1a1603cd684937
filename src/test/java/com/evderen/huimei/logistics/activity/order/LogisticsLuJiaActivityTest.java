/*
 * Drives the price-entry screen LogisticsLuJiaActivity the way a courier reaches it: log in, pick
 * the 录价 or 改价 tile on the home grid, type an order number, then build the screen from the intent
 * the entry screen starts. Each test steps or types weight, freight, declared value and insurance,
 * then taps ok_btn. It checks both the fields the screen recomputes and the order record the test
 * server keeps. The rules covered are first-weight plus continuation freight, a total of freight
 * plus insurance, the bounds of each stepper, and the checks that stop a send before any request
 * leaves.
 */
package com.evderen.huimei.logistics.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class LogisticsLuJiaActivityTest extends AppTestBase {

    /** From the home grid: tile 1 (录价) or 2 (改价), the order number typed, then the price screen it opens. */
    private Activity openPrice(int tile, String orderNum) {
        login("13800000001", "123456");
        MainActivity home = launch(MainActivity.class);
        GridView grid = home.findViewById(R.id.main_subject);
        // Runs a second of queued main-looper work before the click, so the grid's adapter can
        // hand out the tile view; tile serves as both position and id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        Activity entry = next(home);
        type(entry, R.id.edit_num, orderNum);
        click(entry, R.id.ok_btn);
        // The entry screen starts the price screen only after its lookup is answered, so the
        // started intent is polled for; the one-element array is there because the lambda can only
        // write into an effectively final holder. Building the activity from that intent gives it
        // the extras the app passed.
        Intent[] opened = new Intent[1];
        waitUntil(() -> (opened[0] = nextScreenIntent(entry)) != null);
        return Robolectric.buildActivity(LogisticsLuJiaActivity.class, opened[0]).setup().get();
    }

    /**
     * The server keeps these amounts as strings, so they are parsed before comparing; a field
     * absent from the record makes get return null and this throw.
     */
    private double number(JsonObject order, String field) {
        return Double.parseDouble(order.get(field).getAsString());
    }

    @Test
    public void enteringAPriceStoresWeightAndFreightAndMovesTheOrderToPriced() {
        Activity price = openPrice(1, "201906150000000005");
        assertEquals("录价", text(price, R.id.title_tv));
        assertEquals("订单号：201906150000000005", text(price, R.id.order_sn_tv));
        assertEquals("快递价格：首重8.0元/kg，续重2元/kg", text(price, R.id.shipping_price_tv));
        // Opening 录价 fills the freight with the first-weight price, 8.0 for the starting weight of
        // 1 kg.
        assertEquals("8.0", text(price, R.id.count_ed));

        // Two plus taps take the weight from 1 to 3; the freight becomes 8.0 + 2 × (3 − 1) = 12.0,
        // and with no insurance price_tv shows the same total.
        click(price, R.id.add_weight_iv);
        click(price, R.id.add_weight_iv);
        assertEquals("3", text(price, R.id.weight_et));
        assertEquals("12.0", text(price, R.id.count_ed));
        assertEquals("12.0", text(price, R.id.price_tv));
        click(price, R.id.ok_btn);
        waitUntil(price::isFinishing);

        assertEquals("录价成功", toast());
        // The order moved to state 3, stored the weight and freight, and was given a non-empty
        // waybill number.
        JsonObject order = server.order("201906150000000005");
        assertEquals(3, order.get("order_state").getAsInt());
        assertEquals(3, order.get("weight").getAsInt());
        assertEquals(12.0, number(order, "order_price"), 0);
        assertFalse(order.get("express_num").getAsString().isEmpty());
    }

    @Test
    public void changingAPriceShowsTheEnteredOneAndStoresTheNew() {
        Activity price = openPrice(2, "201906150000000009");
        assertEquals("改价", text(price, R.id.title_tv));
        // For 改价 the screen shows the earlier entry and an estimate in place of the tariff line.
        assertEquals("录价信息：录价重量2kg，录价金额13元", text(price, R.id.lujia_price_tv));
        assertEquals("快递价格：约13元起", text(price, R.id.shipping_price_tv));

        // Freight is typed after weight, so the stored price is the typed 15 and not one derived
        // from weight 4.
        type(price, R.id.weight_et, "4");
        type(price, R.id.count_ed, "15");
        click(price, R.id.ok_btn);
        waitUntil(price::isFinishing);

        assertEquals("改价成功", toast());
        JsonObject order = server.order("201906150000000009");
        assertEquals("yes", order.get("is_edit").getAsString());
        assertEquals(4, order.get("weight").getAsInt());
        assertEquals(15.0, number(order, "order_price"), 0);
    }

    /**
     * The resource id that the ImageView's current drawable was created from, as Robolectric's
     * shadow records it.
     */
    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSteppersAndWatchersKeepTheirBoundsAndTheTariffOrderIsLocked() {
        Activity price = openPrice(1, "201906150000000005");
        // The weight stepper is bounded at 1 and 9999: minus at 1 and plus at 9999 both leave the
        // text unchanged.
        click(price, R.id.reduce_weight_iv);
        assertEquals("1", text(price, R.id.weight_et));
        type(price, R.id.weight_et, "9999");
        click(price, R.id.add_weight_iv);
        assertEquals("9999", text(price, R.id.weight_et));

        // Weight 3 gives freight 12.0, which is also the floor of the freight stepper: minus stays
        // at 12.0, plus adds 1 for 13.0, and a typed 100000 is refused, so 13.0 remains.
        type(price, R.id.weight_et, "3");
        assertEquals("12.0", text(price, R.id.count_ed));
        click(price, R.id.reduce_count_iv);
        assertEquals("12.0", text(price, R.id.count_ed));
        click(price, R.id.add_count_iv);
        assertEquals("13.0", text(price, R.id.count_ed));
        type(price, R.id.count_ed, "100000");
        assertEquals("13.0", text(price, R.id.count_ed));

        // belong_id 0: declared value and insurance are locked, their minus icons grey, the plus icons as they were.
        assertFalse(price.findViewById(R.id.statement_price_ed).isEnabled());
        assertFalse(price.findViewById(R.id.sure_price_ed).isEnabled());
        assertEquals(R.drawable.shipping_btn_reduce_gray, icon(price, R.id.reduce_statement_price_iv));
        assertEquals(R.drawable.shipping_btn_reduce_gray, icon(price, R.id.reduce_sure_price_iv));
        assertEquals(R.drawable.shipping_btn_add_red, icon(price, R.id.add_statement_price_iv));
        assertEquals(R.drawable.shipping_btn_add_red, icon(price, R.id.add_sure_price_iv));
    }

    @Test
    public void weightPriceAndTheInsuredPairAreCheckedBeforeSending() {
        Activity price = openPrice(1, "201906150000000004");
        // Each row holds weight, freight, declared value, insurance and the expected toast, and
        // each row breaks exactly one rule.
        String[][] cases = {{"0", "10", "1000", "5", "重量不能小于0"}, {"1", "", "1000", "5", "价格不能为空"},
                {"1", "10", "1000", "", "保险费用不能为空"}, {"1", "10", "", "5", "物品声明价值不能为空"}};
        for (String[] c : cases) {
            // The insured pair goes in first and freight last, so the freight the weight watcher
            // writes is always overwritten by the case's own value.
            type(price, R.id.statement_price_ed, c[2]);
            type(price, R.id.sure_price_ed, c[3]);
            type(price, R.id.weight_et, c[0]);
            type(price, R.id.count_ed, c[1]);
            click(price, R.id.ok_btn);
            assertEquals(c[4], toast());
        }
        // None of the refused taps reached the server: there is no import_price request and the
        // order is still in state 1.
        assertNull(server.lastRequest("/api/order/import_price"));
        assertEquals(1, server.order("201906150000000004").get("order_state").getAsInt());

        // The last case leaves weight 1, freight 10 and insurance 5, so filling in the declared
        // value gives a total of 10 + 5 = 15.0, and this send goes through.
        type(price, R.id.statement_price_ed, "1000");
        assertEquals("15.0", text(price, R.id.price_tv));
        click(price, R.id.ok_btn);
        waitUntil(price::isFinishing);
        JsonObject order = server.order("201906150000000004");
        assertEquals(3, order.get("order_state").getAsInt());
        assertEquals(1000.0, number(order, "statement_price"), 0);
        assertEquals(5.0, number(order, "order_sure_price"), 0);
    }

    @Test
    public void anEmptyFreightCountsAsZeroAndNoPriceFieldTakesALeadingDot() {
        Activity price = openPrice(1, "201906150000000004");
        // An emptied freight counts as 0, so the total is the insurance alone: 0 + 5 = 5.0.
        type(price, R.id.count_ed, "");
        type(price, R.id.sure_price_ed, "5");
        assertEquals("5.0", text(price, R.id.price_tv));

        // A lone dot is cleared in each of the three amount fields; this also empties the
        // insurance.
        for (int id : new int[]{R.id.count_ed, R.id.statement_price_ed, R.id.sure_price_ed}) {
            type(price, id, ".");
            assertEquals("", text(price, id));
        }
        // Deleting the 1 from 1. would leave a leading dot, so the field puts 1. back; with the
        // insurance emptied by the loop, the total is 1 + 0 = 1.0.
        type(price, R.id.count_ed, "1.");
        ((EditText) price.findViewById(R.id.count_ed)).getText().delete(0, 1);
        assertEquals("1.", text(price, R.id.count_ed));
        assertEquals("1.0", text(price, R.id.price_tv));
        // None of these edits sends anything, so the screen stays open.
        assertFalse(price.isFinishing());
    }
}

/*
 * Opens the pickup, price entry and price change screens from the home grid as the station admin.
 * It submits order numbers and checks the toasts and the order state on the fake server. A refused
 * number plays the error tone and opens nothing, while an accepted one either clears the field or
 * opens LogisticsLuJiaActivity. Which of these happens, and the isChangePrice extra, depends on
 * the order's state on the server.
 */
package com.evderen.huimei.logistics.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

public class LogisticsEditePriceActivityTest extends AppTestBase {

    /** Logs the station admin in and opens the screen of tile 0 (揽件), 1 (录价) or 2 (改价) from the home grid. */
    private Activity open(int tile) {
        login("13800000001", "123456");
        MainActivity home = launch(MainActivity.class);
        GridView grid = home.findViewById(R.id.main_subject);
        // Idling one second lets the home screen finish its start-up work before the grid item is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The grid's item listener is called with the tile's view, and with the tile as both
        // position and id.
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        return next(home);
    }

    private int state(String orderNum) {
        return server.order(orderNum).get("order_state").getAsInt();
    }

    @Test
    public void aTypedOrderNumberIsPickedUpAndTheFieldClears() {
        Activity pickup = open(0);
        assertEquals("揽件", text(pickup, R.id.title_tv));
        assertEquals(1, state("201906150000000003"));

        type(pickup, R.id.edit_num, "201906150000000003");
        click(pickup, R.id.ok_btn);
        // A successful pickup clears the field, and the test waits for that rather than for the
        // toast.
        waitUntil(() -> text(pickup, R.id.edit_num).isEmpty());

        assertEquals("揽件成功", toast());
        assertEquals(2, state("201906150000000003"));
        // A pickup also gives the order a non-empty express number and a positive lan_time.
        assertFalse(server.order("201906150000000003").get("express_num").getAsString().isEmpty());
        assertTrue(server.order("201906150000000003").get("lan_time").getAsLong() > 0);
    }

    @Test
    public void refusedNumbersStayAndTheWaitingListLinkOpensTheList() {
        Activity pickup = open(0);
        click(pickup, R.id.ok_btn);
        assertEquals("订单号不能为空", toast());
        // An empty field is refused on the device, and no order lookup is sent.
        assertNull(server.lastRequest("/api/order/info"));

        clickText(pickup, "待揽件列表");
        Activity list = next(pickup);
        assertTrue(list instanceof LogisticsCategoryOrderListActivity);
        assertEquals("待揽件", text(list, R.id.title_tv));
        // The link opens the category list with posi 1, which shows the waiting orders.
        assertEquals(1, list.getIntent().getIntExtra("posi", 0));

        // A number the server refuses stays in the field, with the server's reason and the error tone.
        String[][] cases = {{"201906150000000006", "该订单已揽件"}, {"201906159999999999", "订单不存在"}};
        for (String[] c : cases) {
            assertNull(submit(pickup, c[0]));
            assertEquals(c[1], toast());
            assertEquals(c[0], text(pickup, R.id.edit_num));
        }
        // The refused order keeps state 2, so the refusal changed nothing on the server.
        assertEquals(2, state("201906150000000006"));
    }

    /** Types the number, taps the button and returns the screen it opened (null when it refused with the error tone). */
    private static Intent submit(Activity entry, String orderNum) {
        // The tone count is taken before submitting, so any tone played after it marks a refusal.
        int tones = ShadowToneGenerator.getPlayedTones().size();
        type(entry, R.id.edit_num, orderNum);
        click(entry, R.id.ok_btn);
        Intent[] opened = new Intent[1];
        // The wait ends on whichever comes first: a started screen or a new tone.
        waitUntil(() -> (opened[0] = nextScreenIntent(entry)) != null || ShadowToneGenerator.getPlayedTones().size() > tones);
        return opened[0];
    }

    @Test
    public void enterPriceAndChangePriceLetTheOrderStateDecide() {
        Activity enter = open(1);
        assertEquals("录价", text(enter, R.id.title_tv));
        // On the price entry screen, order 9 is already priced and order 12 can't be priced, while
        // order 6 opens the price screen.
        assertNull(submit(enter, "201906150000000009"));
        assertEquals("该订单已经录价了哟~", toast());
        assertNull(submit(enter, "201906150000000012"));
        assertEquals("该订单不能再录价", toast());
        assertEquals(LogisticsLuJiaActivity.class.getName(), submit(enter, "201906150000000006").getComponent().getClassName());

        Activity change = open(2);
        assertEquals("改价", text(change, R.id.title_tv));
        assertNull(submit(change, "201906150000000010"));
        assertEquals("该订单已改价，不能再操作此订单", toast());
        assertNull(submit(change, "201906150000000013"));
        assertEquals("该订单已取消，不能再操作此订单", toast());
        // The default of true makes this check fail if the extra is missing, so the change-price
        // screen must send false for order 6, which has no price yet.
        assertFalse(submit(change, "201906150000000006").getBooleanExtra("isChangePrice", true));
        // Order 9 already has a price, so the change-price screen opens the price screen with
        // isChangePrice true.
        Intent intent = submit(change, "201906150000000009");
        assertEquals(LogisticsLuJiaActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isChangePrice", false));
    }
}

package com.evderen.huimei.logistics.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

public class LogisticsEditePriceActivityTest extends AppTestBase {

    /** Logs the station admin in and opens the 揽件 tile's screen from the home grid. */
    private Activity openPickup() {
        login("13800000001", "123456");
        MainActivity home = launch(MainActivity.class);
        GridView grid = home.findViewById(R.id.main_subject);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return next(home);
    }

    private int state(String orderNum) {
        return server.order(orderNum).get("order_state").getAsInt();
    }

    @Test
    public void aTypedOrderNumberIsPickedUpAndTheFieldClears() {
        Activity pickup = openPickup();
        assertEquals("揽件", text(pickup, R.id.title_tv));
        assertEquals(1, state("201906150000000003"));

        type(pickup, R.id.edit_num, "201906150000000003");
        click(pickup, R.id.ok_btn);
        waitUntil(() -> text(pickup, R.id.edit_num).isEmpty());

        assertEquals("揽件成功", toast());
        assertEquals(2, state("201906150000000003"));
        assertFalse(server.order("201906150000000003").get("express_num").getAsString().isEmpty());
        assertTrue(server.order("201906150000000003").get("lan_time").getAsLong() > 0);
    }

    @Test
    public void anEmptyNumberIsRefusedAndTheWaitingListLinkOpensIt() {
        Activity pickup = openPickup();
        click(pickup, R.id.ok_btn);
        assertEquals("订单号不能为空", toast());
        assertNull(server.lastRequest("/api/order/info"));

        clickText(pickup, "待揽件列表");
        Activity list = next(pickup);
        assertTrue(list instanceof LogisticsCategoryOrderListActivity);
        assertEquals("待揽件", text(list, R.id.title_tv));
        assertEquals(1, list.getIntent().getIntExtra("posi", 0));
    }

    @Test
    public void anOrderThatCannotBePickedUpKeepsTheNumberWithTheServersReason() {
        Activity pickup = openPickup();
        String[][] cases = {{"201906150000000006", "该订单已揽件"}, {"201906150000000012", "该订单已取消，不能揽件"},
                {"201906159999999999", "订单不存在"}};
        for (String[] c : cases) {
            int tones = ShadowToneGenerator.getPlayedTones().size();
            type(pickup, R.id.edit_num, c[0]);
            click(pickup, R.id.ok_btn);
            waitUntil(() -> ShadowToneGenerator.getPlayedTones().size() > tones);
            assertEquals(c[1], toast());
            assertEquals(c[0], text(pickup, R.id.edit_num));
        }
        assertEquals(4, state("201906150000000012"));
    }
}

/*
 * Tests the order details screen, reached either from a row of the 待揽件 list or launched directly
 * with an id extra. It checks the labels and amounts that state and payment select, and the copy
 * and show buttons for order number, send code and waybill. It also checks the pick-up
 * confirmation, which advances the order on the server and then leads on to price entry. The tall
 * screen keeps every field laid out, so whole-screen text searches see them all.
 */
package com.evderen.huimei.logistics.activity.order;

import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.row;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.rows;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.widget.ShowCodeDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

@Config(qualifiers = "w360dp-h4000dp")
public class LogisticsOrderInfoActivityTest extends AppTestBase {

    private static final String ORDER_1 = "201906150000000001";

    /**
     * Launches the screen for one order id and waits until the order number is filled in, which
     * shows that the details have loaded.
     */
    private Activity details(String id) {
        Activity info = launch(LogisticsOrderInfoActivity.class, new Intent().putExtra("id", id));
        waitUntil(() -> text(info, R.id.order_sn_tv).length() > 0);
        return info;
    }

    /**
     * The text of the first clipboard item, or null when nothing has been copied.
     */
    private static String clip(Activity activity) {
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        return clip == null ? null : clip.getItemAt(0).getText().toString();
    }

    /**
     * The code text shown in the most recently created dialog.
     */
    private static String codeShown() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_code_text)).getText().toString();
    }

    @Test
    public void aTappedRowShowsTheOrderItsCodesCopyAndShowAndConfirmPickUpMovesItOn() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        tapTile(home, "待揽件");
        Activity list = next(home);
        waitUntil(() -> rows(list.findViewById(R.id.container_fl)).contains("待揽件 刘先生"));
        tap(row(list.findViewById(R.id.container_fl), "刘先生"));
        Activity info = next(list);
        waitUntil(() -> text(info, R.id.order_sn_tv).length() > 0);

        // create_time is in seconds; multiplying by 1000 gives the milliseconds Date takes, and
        // formatting uses the default time zone, just as the screen's text must.
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(server.order(ORDER_1).get("create_time").getAsLong() * 1000));
        assertTrue(texts(info).containsAll(Arrays.asList("陈小姐 13900001111", "上海市上海市浦东新区祖冲之路1号3栋201",
                "刘先生 13700002222", "浙江省杭州市西湖区文三路90号东部软件园", "文件", "无保价", "圆通速递", "待系统分配",
                ORDER_1, "寄件码", "HM10000001", created, "0kg", "待揽件", "预估运费：", "¥0.00", "确认揽件")));

        click(info, R.id.order_copy_iv);
        assertEquals(ORDER_1, clip(info));
        assertEquals("已复制到剪切板", toast());
        click(info, R.id.jijianCode_copy_iv);
        assertEquals("HM10000001", clip(info));
        click(info, R.id.jijianCode_show_iv);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("HM10000001", codeShown());

        // Confirming pick-up sets the order to state 2, turns the status into 待录价, and shows the
        // waybill number the server assigned, which the show button then displays.
        clickText(info, "确认揽件");
        waitUntil(() -> text(info, R.id.status_tv).equals("待录价"));
        assertEquals("揽件成功", toast());
        JsonObject order = server.order(ORDER_1);
        assertEquals(2, order.get("order_state").getAsInt());
        assertEquals(order.get("express_num").getAsString(), text(info, R.id.shipping_sn_tv));
        click(info, R.id.shipping_show_iv);
        assertEquals(order.get("express_num").getAsString(), codeShown());

        // The same button now reads 去录价 and opens the price screen for this order.
        clickText(info, "去录价");
        Activity price = next(info);
        assertTrue(price instanceof LogisticsLuJiaActivity);
        assertTrue(texts(price).contains("订单号：" + ORDER_1));
    }

    @Test
    public void stateAndPaymentPickTheLabelsPricesAddUpAndNoWaybillHasNothingToCopyOrShow() {
        login("13800000001", "123456");
        String[][] cases = { // id, then what it shows; 6, 9 and 12 have a send code
                {"6", "待录价", "预估运费：", "去录价"},
                {"9", "待付款", "录价金额：", "¥13.00"},
                {"11", "已付款", "录价金额：", "¥9", "¥3", "¥12.00", "500元 物品声明价值", "1kg"},
                {"13", "已拦截", "录价金额：", "¥0.00"},
                {"12", "已取消", "录价金额：", "待系统分配"},
        };
        Activity info = null;
        // info ends up holding the last case, order 12, for the copy and show checks after the
        // loop.
        for (String[] c : cases) {
            info = details(c[0]);
            // The id is passed as the assertion message, so a failure names its case.
            assertTrue(c[0], texts(info).containsAll(Arrays.asList(c).subList(1, c.length)));
            // 寄件码 appears exactly for orders with a send code, so it is missing only for 11 and
            // 13; the action button exists only for 6, the one still waiting for a price.
            assertEquals(c[0], !c[0].equals("11") && !c[0].equals("13"), texts(info).contains("寄件码"));
            assertEquals(c[0], c[0].equals("6"), info.findViewById(R.id.btn) != null);
        }

        click(info, R.id.shipping_copy_iv); // 12 has no waybill: nothing to copy or show
        click(info, R.id.shipping_show_iv);
        // The clipboard stays empty and no ShowCodeDialog was ever shown.
        assertNull(clip(info));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ShowCodeDialog));
    }
}

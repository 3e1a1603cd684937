package com.evderen.huimei.logistics.activity.order;

import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.recycler;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.rows;
import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import java.util.Date;

@Config(qualifiers = "w360dp-h4000dp")
public class LogisticsOrderInfoActivityTest extends AppTestBase {

    private static final String ORDER_1 = "201906150000000001";

    private Activity details(String id) {
        Activity info = launch(LogisticsOrderInfoActivity.class, new Intent().putExtra("id", id));
        waitUntil(() -> text(info, R.id.order_sn_tv).length() > 0);
        return info;
    }

    private static String clip(Activity activity) {
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        return clip == null ? null : clip.getItemAt(0).getText().toString();
    }

    @Test
    public void aTappedRowShowsTheOrderItsCodesCopyAndShowAndConfirmPickUpMovesItOn() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        tapTile(home, "待揽件");
        Activity list = next(home);
        waitUntil(() -> rows(list.findViewById(R.id.container_fl)).contains("待揽件 刘先生"));
        RecyclerView rv = recycler(list.findViewById(R.id.container_fl));
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.rec_name_tv);
            if (name != null && name.getText().toString().equals("刘先生")) tap(rv.getChildAt(i));
        }
        Activity info = next(list);
        waitUntil(() -> text(info, R.id.order_sn_tv).length() > 0);

        JsonObject order = server.order(ORDER_1);
        assertEquals("陈小姐 13900001111", text(info, R.id.send_name_tv));
        assertEquals("上海市上海市浦东新区祖冲之路1号3栋201", text(info, R.id.send_address_tv));
        assertEquals("刘先生 13700002222", text(info, R.id.take_name_tv));
        assertEquals("浙江省杭州市西湖区文三路90号东部软件园", text(info, R.id.take_address_tv));
        assertEquals("文件", text(info, R.id.type_tv));
        assertEquals("无保价", text(info, R.id.pretect_protocol_tv));
        assertEquals("圆通速递", text(info, R.id.company_tv));
        assertEquals("待系统分配", text(info, R.id.shipping_sn_tv));
        assertEquals(ORDER_1, text(info, R.id.order_sn_tv));
        assertEquals("HM10000001", text(info, R.id.jijianCode_sn_tv));
        assertEquals(View.VISIBLE, info.findViewById(R.id.jijianCode_rl).getVisibility());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.get("create_time").getAsLong() * 1000)),
                text(info, R.id.order_time_tv));
        assertEquals("0kg", text(info, R.id.weight_tv));
        assertEquals("待揽件", text(info, R.id.status_tv));
        assertEquals("预估运费：", text(info, R.id.logistics_price_type_tv));
        assertEquals("¥0.0", text(info, R.id.pay_price_tv));

        click(info, R.id.order_copy_iv);
        assertEquals(ORDER_1, clip(info));
        assertEquals("已复制到剪切板", toast());
        click(info, R.id.jijianCode_copy_iv);
        assertEquals("HM10000001", clip(info));
        click(info, R.id.jijianCode_show_iv);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("HM10000001", ((TextView) shown.findViewById(R.id.show_code_text)).getText().toString());
        tap(shown.findViewById(R.id.show_code_root));
        assertFalse(shown.isShowing());

        clickText(info, "确认揽件");
        waitUntil(() -> text(info, R.id.status_tv).equals("待录价"));
        assertEquals("揽件成功", toast());
        order = server.order(ORDER_1);
        assertEquals(2, order.get("order_state").getAsInt());
        assertEquals(order.get("express_num").getAsString(), text(info, R.id.shipping_sn_tv));
        click(info, R.id.shipping_show_iv);
        assertEquals(order.get("express_num").getAsString(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.show_code_text)).getText().toString());

        clickText(info, "去录价");
        Activity price = next(info);
        assertTrue(price instanceof LogisticsLuJiaActivity);
        assertTrue(texts(price).contains("订单号：" + ORDER_1));
    }

    @Test
    public void stateAndPaymentPickTheLabelsPricesAddUpAndNoWaybillHasNothingToCopyOrShow() {
        login("13800000001", "123456");
        String[][] cases = {
                // id, status, price label, action button
                {"6", "待录价", "预估运费：", "去录价"},
                {"9", "待付款", "录价金额：", null},
                {"11", "已付款", "录价金额：", null},
                {"12", "已取消", "录价金额：", null},
                {"13", "已拦截", "录价金额：", null},
        };
        for (String[] c : cases) {
            Activity info = details(c[0]);
            assertEquals(c[0], c[1], text(info, R.id.status_tv));
            assertEquals(c[0], c[2], text(info, R.id.logistics_price_type_tv));
            TextView button = info.findViewById(R.id.btn);
            assertEquals(c[0], c[3], button == null ? null : button.getText().toString());
        }

        Activity paid = details("11");
        assertEquals("¥9", text(paid, R.id.logistics_price_tv));
        assertEquals("¥3", text(paid, R.id.pretect_price_tv));
        assertEquals("¥12.0", text(paid, R.id.pay_price_tv));
        assertEquals("500元 物品声明价值", text(paid, R.id.pretect_protocol_tv));
        assertEquals("1kg", text(paid, R.id.weight_tv));
        assertEquals(View.GONE, paid.findViewById(R.id.jijianCode_rl).getVisibility());

        Activity cancelled = details("12");
        assertEquals("待系统分配", text(cancelled, R.id.shipping_sn_tv));
        click(cancelled, R.id.shipping_copy_iv);
        click(cancelled, R.id.shipping_show_iv);
        assertNull(clip(cancelled));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ShowCodeDialog));
    }
}

/*
 * Tests the 我的订单 screen end to end. Its tabs and search run against the test server. Selecting
 * rows updates the count on the print button, and cancelling asks for confirmation first. Printing
 * finds and connects a Bluetooth printer, then sends the label commands. Printer address, socket,
 * discovery and connection helpers are inherited, and each test adjusts the server's orders before
 * opening the screen. Printing acts only on rows selected on the first tab, and without a known
 * printer 打印 opens the printer search before anything is sent.
 */
package com.evderen.huimei.logistics.activity.order;

import static com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.PrinterTestBase;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.utils.bltutil.PrintUtil;
import com.evderen.huimei.logistics.utils.printutil.DeviceConnFactoryManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.PrinterStandIn;

/** 我的订单: tabs, search, selection, cancel, the printer link and printing labels. A tall screen shows every row. */
@Config(qualifiers = "h1600dp")
public class LogisticsOrderListPrintActivityTest extends PrinterTestBase {

    @Before
    public void setUp() {
        login("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void theTabsShowTodaysOrdersAndTheSearchCoversEveryDay() {
        Activity home = launch(MainActivity.class);
        tapHomeTile(home, "我的订单");
        Activity orders = next(home);
        // Tab 0 lists today's six orders and tab 1 seven others.
        waitUntil(() -> names(orders, 0).size() == 6 && names(orders, 1).size() == 7);
        assertTrue(names(orders, 0).containsAll(List.of("刘先生", "马女士", "郑阿姨", "褚小姐", "蒋先生", "严女士")));
        assertTrue(names(orders, 1).containsAll(List.of("韩女士", "朱先生", "尤女士", "何小姐", "孔女士", "金女士", "陶先生")));

        // A search finds a matching order from another day and replaces tab 0's rows with it
        // alone.
        type(orders, R.id.et_orderList_search, "邹女士");
        waitUntil(() -> names(orders, 0).equals(List.of("邹女士")));
        assertEquals("取  消", text(row(orders, 0, "邹女士"), R.id.tv_orderPrint_item_state_cancel));
        server.setOrderField("201906140000000016", "order_state", 4);
        // Enter in the search box runs the search again, which picks up the cancel made on the
        // server.
        orders.findViewById(R.id.et_orderList_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> "已取消".equals(text(row(orders, 0, "邹女士"), R.id.tv_orderPrint_item_state_cancel)));

        // Clearing the search restores today's list; the 已打印 tab holds the two printed orders.
        type(orders, R.id.et_orderList_search, "");
        waitUntil(() -> names(orders, 0).size() == 6);
        clickText(orders, "已打印");
        waitUntil(() -> names(orders, 2).size() == 2);
        assertTrue(names(orders, 2).containsAll(List.of("施先生", "戚小姐")));
    }

    @Test
    public void rowBoxesAndSelectAllCountTheLabelsAndARowTapOpensTheOrder() {
        server.setOrderField("201906150000000001", "jijian_code", ""); // no send code, no waybill yet
        server.setOrderField("201906150000000002", "jijian_code", "HM1");
        Activity orders = open();
        // A row's last line shows the send code, blank when there is none.
        assertEquals("", text(row(orders, 0, "刘先生"), R.id.tv_orderPrint_item_last_expressNum));
        assertEquals("HM1", text(row(orders, 0, "马女士"), R.id.tv_orderPrint_item_last_expressNum));
        View page = page(orders, 0);
        select(orders, "刘先生");
        select(orders, "马女士");
        assertEquals("打印 (2)", text(page, R.id.tv_toprint));

        // Select all counts every row of the tab, 6, including the two already picked by hand.
        tap(page.findViewById(R.id.rb_allSelect));
        assertEquals("打印 (6)", text(page, R.id.tv_toprint));

        tap(row(orders, 0, "马女士"));
        Activity details = next(orders);
        assertTrue(details instanceof LogisticsOrderInfoActivity);
        waitUntil(() -> text(details, R.id.order_sn_tv).equals("201906150000000002"));

        // On an empty result select all has nothing to pick and says so in a toast.
        type(orders, R.id.et_orderList_search, "无此订单");
        waitUntil(() -> rows(orders, 0).isEmpty());
        tap(page.findViewById(R.id.rb_allSelect));
        assertEquals("没有数据可选择。", toast());
    }

    @Test
    public void cancelAsksFirstThenTheServerCancelsAndTheRowIsDisabled() {
        Activity orders = open();
        // The row's cancel label opens a confirmation; after yes the server has state 4, and the
        // label reads 已取消 and is disabled.
        tap(row(orders, 0, "刘先生").findViewById(R.id.tv_orderPrint_item_state_cancel));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否取消该订单？", text(confirm.findViewById(R.id.confirm_message)));
        tap(confirm.findViewById(R.id.confirm_positive));

        waitUntil(() -> "已取消".equals(text(row(orders, 0, "刘先生"), R.id.tv_orderPrint_item_state_cancel)));
        assertEquals(4, server.order("201906150000000001").get("order_state").getAsInt());
        assertFalse(row(orders, 0, "刘先生").findViewById(R.id.tv_orderPrint_item_state_cancel).isEnabled());
    }

    @Test
    public void printWithoutAPrinterSearchesAndATappedPrinterConnects() throws IOException {
        Activity orders = open();
        View page = page(orders, 0);
        // With nothing selected, 打印 only shows a toast.
        tap(page.findViewById(R.id.tv_toprint));
        assertEquals("请选择数据可打印。", toast());

        select(orders, "刘先生");
        // With a row selected and no saved printer, 打印 opens the search dialog and starts
        // discovery.
        tap(page.findViewById(R.id.tv_toprint));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("搜索蓝牙设备", text(dialog.findViewById(R.id.confirm_title)));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Only the device found with the printer's class is listed; the smartphone is left out.
        found("00:11:22:33:44:66", BluetoothClass.Device.PHONE_SMART);
        found(PRINTER, 1664);
        ListView list = dialog.findViewById(R.id.bluetooth_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(PRINTER, ((BluetoothDevice) list.getAdapter().getItem(0)).getAddress());

        // Tapping it connects, closes the dialog and stores its address as the default printer.
        shadowOf(list).performItemClick(0);
        waitUntil(() -> CONNECTED.equals(toast()));
        assertFalse(dialog.isShowing());
        assertEquals(PRINTER, PrintUtil.getDefaultBluetoothDeviceAddress(orders));
        assertTrue(socket().isConnected());
    }

    @Test
    public void aPrinterThatCannotBeReachedIsReportedAndNotKept() throws IOException {
        // The socket is closed before anything connects, so the link fails: the address is not
        // kept, and manager 0 reports no connection.
        socket().close(); // the printer is switched off
        Activity orders = open();
        select(orders, "刘先生");
        pickPrinter(orders);

        waitUntil(() -> orders.getString(R.string.str_conn_fail).equals(toast()));
        assertEquals("", PrintUtil.getDefaultBluetoothDeviceAddress(orders));
        assertFalse(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].getConnState());
    }

    @Test
    public void twoSelectedOrdersPrintOneLabelEachAndAreMarkedPrinted() throws IOException {
        server.setOrderField("201906150000000001", "yt_shortAddress", "5711020");
        server.setOrderField("201906150000000002", "yt_shortAddress", "21");
        Activity orders = open();
        select(orders, "刘先生");
        select(orders, "马女士");
        // The first tap, run inside connect, goes through the search and links the printer; the
        // second tap, with the printer known, sends the labels.
        PrinterStandIn printer = connect(() -> tap(page(orders, 0).findViewById(R.id.tv_toprint)));
        tap(page(orders, 0).findViewById(R.id.tv_toprint));

        waitUntil(() -> printer.labels().size() == 2);
        // Each label is found by its receiver line; the long receiver address wraps onto a second
        // text line, and the waybill number appears in both the barcode command and the MA line.
        String liu = label(printer, "刘先生 13700002222");
        assertTrue(liu.contains("寄件码：HM10000001"));
        assertTrue(liu.contains(" 上海市上海市浦东新区祖冲之路1号3栋20\r\n") && liu.contains(" 1\r\n"));
        String ma = label(printer, "马女士 13700002223");
        assertTrue(ma.contains(" 江苏省南京市鼓楼区中山北路30号城市名人\r\n") && ma.contains(" 酒店\r\n"));
        assertTrue(ma.contains("BARCODE 128 2 2 120 0 660 YT9100000000002\r\n"));
        assertTrue(ma.contains("MA,YT9100000000002\r\n"));

        // After both labels the server marks the orders printed, the completion toast shows, and
        // both appear on the 已打印 tab.
        waitUntil(() -> isPrinted("201906150000000001") && isPrinted("201906150000000002"));
        assertTrue(ShadowToast.showedToast("打印完成。"));
        clickText(orders, "已打印");
        waitUntil(() -> names(orders, 2).containsAll(List.of("刘先生", "马女士")));
    }

    @Test
    public void aPrinterThatIsNotReadyLeavesTheOrdersUnprinted() throws IOException {
        Activity orders = open();
        select(orders, "马女士");
        PrinterStandIn printer = connect(() -> tap(page(orders, 0).findViewById(R.id.tv_toprint)));
        // The printer is set to report status 0x04, and a receiver collects every printer_status
        // the app broadcasts on action_query_printer_state.
        printer.setStatus(0x04);
        List<Integer> statuses = new ArrayList<>();
        orders.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("printer_status", -1));
            }
        }, new IntentFilter("action_query_printer_state"));
        tap(page(orders, 0).findViewById(R.id.tv_toprint));

        // Exactly one status broadcast, carrying 4, arrives; one label went out, yet there is no
        // completion toast and the order stays unprinted.
        waitUntil(() -> statuses.equals(List.of(4)));
        assertEquals(1, printer.labels().size());
        assertFalse(ShadowToast.showedToast("打印完成。"));
        assertFalse(isPrinted("201906150000000002"));
    }

    @Test
    public void theScreenAndItsTabsListenForFinishedPrintsOnlyWhileStarted() {
        // Counts the receivers for read_data_end before start, while started, after stop, after
        // restart and after destroy: stop must remove exactly what start added, and restart must
        // add it again.
        int before = listenersFor("read_data_end");
        ActivityController<LogisticsOrderListPrintActivity> screen =
                Robolectric.buildActivity(LogisticsOrderListPrintActivity.class).setup();
        waitUntil(() -> names(screen.get(), 0).size() == 6);
        int started = listenersFor("read_data_end");
        screen.pause().stop();
        assertEquals(before, listenersFor("read_data_end"));
        screen.restart().resume();
        assertEquals(started, listenersFor("read_data_end"));
        screen.pause().stop().destroy();
        assertEquals(before, listenersFor("read_data_end"));
    }

    @Test
    public void aScreenRecreatedByTheSystemKeepsEachTabsFilter() {
        ActivityController<LogisticsOrderListPrintActivity> screen =
                Robolectric.buildActivity(LogisticsOrderListPrintActivity.class).setup();
        waitUntil(() -> names(screen.get(), 0).size() == 6);
        waitForAnswers();
        // Pending answers are drained before and after recreate, so the checks see what the
        // restored tabs loaded for themselves.
        Activity orders = screen.recreate().get();
        waitUntil(() -> names(orders, 0).size() == 6 && !names(orders, 1).isEmpty());
        waitForAnswers();
        assertTrue(names(orders, 1).containsAll(List.of("韩女士", "朱先生", "尤女士", "何小姐", "孔女士", "金女士", "陶先生")));
    }

    // ---- helpers

    private Activity open() {
        // Launches the screen and waits for today's six orders on tab 0.
        Activity orders = launch(LogisticsOrderListPrintActivity.class);
        waitUntil(() -> names(orders, 0).size() == 6);
        return orders;
    }

    private boolean isPrinted(String orderNum) {
        return server.order(orderNum).get("is_print").getAsString().equals("yes");
    }

    /** With orders selected and no printer yet, 打印 opens the search; discovery finds the printer, the user taps it. */
    private static void pickPrinter(Activity orders) {
        tap(page(orders, 0).findViewById(R.id.tv_toprint));
        tapPrinter();
    }

    private static String label(PrinterStandIn printer, String receiver) {
        // Matches the receiver line (a space, the receiver and phone, then CR LF); with no match
        // the error lists every label sent.
        for (String label : printer.labels()) if (label.contains(" " + receiver + "\r\n")) return label;
        throw new AssertionError("no label for " + receiver + " in " + printer.labels());
    }

    private static List<View> rows(Activity orders, int tab) {
        RecyclerView list = recycler(page(orders, tab));
        List<View> out = new ArrayList<>();
        // A page not created yet or a hidden list counts as no rows, and only laid-out children
        // are returned, which is why the screen is tall.
        if (list == null || !list.isShown()) return out;
        for (int i = 0; i < list.getChildCount(); i++) out.add(list.getChildAt(i));
        return out;
    }

    private static List<String> names(Activity orders, int tab) {
        List<String> out = new ArrayList<>();
        for (View row : rows(orders, tab)) out.add(text(row, R.id.tv_orderPrint_item_pName));
        return out;
    }

    private static void select(Activity orders, String receiver) {
        // Ticks the receiver's radio button on tab 0.
        tap(row(orders, 0, receiver).findViewById(R.id.orderPrint_item_radioButton));
    }

    private static View row(Activity orders, int tab, String receiver) {
        // Throws, naming the receiver, when no laid-out row on that tab shows it.
        for (View row : rows(orders, tab)) if (text(row, R.id.tv_orderPrint_item_pName).equals(receiver)) return row;
        throw new AssertionError("no row for " + receiver);
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}

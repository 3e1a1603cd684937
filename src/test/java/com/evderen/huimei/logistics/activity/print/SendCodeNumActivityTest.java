package com.evderen.huimei.logistics.activity.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.utils.printutil.DeviceConnFactoryManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PrinterStandIn;

/** 寄件码打印: a count of send codes from the server, one two-part label each; and SendCodeActivity with printNum. */
public class SendCodeNumActivityTest extends AppTestBase {
    private static final String PRINTER = "00:11:22:33:44:55";
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Pattern CODE = Pattern.compile("MA,jijian=(HM\\d+)\r\n");

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void closePrinter() {
        DeviceConnFactoryManager.closeAllPort();
    }

    @Test
    public void aCountOfCodesPrintsOneTwoPartLabelPerNewCode() throws IOException {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        click(home, R.id.send_code_iv);
        Activity sendCodes = next(home);
        type(sendCodes, R.id.print_num, "2");
        PrinterStandIn printer = connect(sendCodes);
        click(sendCodes, R.id.print_btn);

        waitUntil(() -> printer.labels().size() == 2);
        waitUntil(() -> "打印完成。".equals(toast()));
        assertEquals("2", server.lastRequest("/api/user/express_num").get("count").getAsString());
        List<String> codes = new ArrayList<>();
        for (String label : printer.labels()) {
            Matcher qr = CODE.matcher(label);
            assertTrue(qr.find());
            String code = qr.group(1);
            codes.add(code);
            assertTrue(label.contains("TEXT 10 0 190 35 此联贴包裹\r\n") && label.contains("TEXT 10 0 220 440 此联留存\r\n"));
            assertTrue(label.contains("TEXT 10 0 100 110 圆通-王站长\r\n") && label.contains("TEXT 20 0 260 560 圆通-王站长\r\n"));
            assertTrue(label.contains("BARCODE 128 1 0 100 100 180 " + code + "\r\n"));
            assertTrue(label.endsWith("PRINT\r\n"));
        }
        assertEquals(2, codes.stream().distinct().count());
        assertTrue(server.sendCodes().containsAll(codes));
    }

    @Test
    public void anEmptyCountAsksForOneAndSendsNothing() {
        login("13800000001", "123456");
        Activity sendCodes = launch(SendCodeNumActivity.class);
        click(sendCodes, R.id.print_btn);
        assertEquals("请输入打印数量 1-100", toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(server.lastRequest("/api/user/express_num"));
    }

    @Test
    public void withoutANickNameTheLabelNamesTheLoginName() throws IOException {
        server.setUserField("13800000001", "nick_name", "");
        login("13800000001", "123456");
        Activity sendCodes = launch(SendCodeNumActivity.class);
        type(sendCodes, R.id.print_num, "1");
        PrinterStandIn printer = connect(sendCodes);
        click(sendCodes, R.id.print_btn);

        waitUntil(() -> printer.labels().size() == 1);
        assertTrue(printer.labels().get(0).contains("TEXT 10 0 100 110 圆通-13800000001\r\n"));
    }

    @Test
    public void sendCodeScreenStartedWithPrintNumShowsAndPrintsEachCode() throws IOException {
        login("13800000001", "123456");
        Activity sendCodes = launch(SendCodeNumActivity.class);
        type(sendCodes, R.id.print_num, "1");
        PrinterStandIn printer = connect(sendCodes);

        Activity screen = launch(SendCodeActivity.class, new Intent().putExtra("printNum", "2"));
        waitUntil(() -> printer.labels().size() == 2);
        Matcher last = CODE.matcher(printer.labels().get(1));
        assertTrue(last.find());
        String code = last.group(1);
        assertEquals(code, text(screen, R.id.tv_HMSendCode));
        assertEquals(code.substring(code.length() - 4), text(screen, R.id.tv_shortSendCode));
        assertEquals("圆通-王站长", text(screen, R.id.tv_sendcode_name));
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_tiaoXingCode)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_erweima)).getDrawable()).getBitmap());
        assertTrue(printer.labels().get(1).contains("BARCODE 128 1 0 100 100 180 " + code + "\r\n"));
    }

    /** 打印 without a printer opens the search; discovery finds the printer and a tap connects it. */
    private static PrinterStandIn connect(Activity sendCodes) throws IOException {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(SPP);
        PrinterStandIn printer = PrinterStandIn.attach(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        click(sendCodes, R.id.print_btn);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, 1664)));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ListView found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) { // home's update dialog may have opened later
            if (dialog.isShowing() && dialog.findViewById(R.id.bluetooth_list) != null) found = dialog.findViewById(R.id.bluetooth_list);
        }
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(found).performItemClick(0);
        waitUntil(() -> "蓝牙链接成功,请再次点击打印。".equals(toast()));
        return printer;
    }
}

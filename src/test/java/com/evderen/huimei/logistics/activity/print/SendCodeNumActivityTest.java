/*
 * Runs the send-code printing flow through the test base's helpers: log in, open the count screen,
 * type a count, link a printer through connect, then click print and wait for the labels. Each
 * label's code is taken from its QR command with CODE, then looked for again in the barcode
 * command and in the server's issued codes. Other tests cover an empty count, listener
 * registration across the lifecycle, a missing login, the login-name fallback, and
 * SendCodeActivity printing straight from a printNum extra.
 */
package com.evderen.huimei.logistics.activity.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.PrinterTestBase;
import com.evderen.huimei.logistics.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.PrinterStandIn;

/** 寄件码打印: a count of send codes from the server, one two-part label each; and SendCodeActivity with printNum. */
public class SendCodeNumActivityTest extends PrinterTestBase {
    /**
     * Group 1 captures the code after the QR prefix, so a label holding MA,jijian=HM123 followed
     * by CRLF yields HM123, which the later checks then look for in the same label.
     */
    private static final Pattern CODE = Pattern.compile("MA,jijian=(HM\\d+)\r\n");

    @Before
    public void setUp() {
        // Runs before each test so every screen starts with the coarse-location permission already
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void aCountOfCodesPrintsOneTwoPartLabelPerNewCode() throws IOException {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        click(home, R.id.send_code_iv);
        Activity sendCodes = next(home);
        type(sendCodes, R.id.print_num, "2");
        // connect runs the given click and returns the printer it links; the click after it is the
        // one that sends the print jobs.
        PrinterStandIn printer = connect(() -> click(sendCodes, R.id.print_btn));
        click(sendCodes, R.id.print_btn);

        // Printing finishes off the test thread, so the label count and the completion toast are
        // both polled rather than read at once.
        waitUntil(() -> printer.labels().size() == 2);
        waitUntil(() -> "打印完成。".equals(toast()));
        // The typed count is sent unchanged as the count field of the express_num request.
        assertEquals("2", server.lastRequest("/api/user/express_num").get("count").getAsString());
        List<String> codes = new ArrayList<>();
        for (String label : printer.labels()) {
            Matcher qr = CODE.matcher(label);
            assertTrue(qr.find());
            String code = qr.group(1);
            codes.add(code);
            // Each print job must hold both halves of the two-part label, and each half carries
            // its caption and the station name at its own position and size.
            assertTrue(label.contains("TEXT 10 0 190 35 此联贴包裹\r\n") && label.contains("TEXT 10 0 220 440 此联留存\r\n"));
            assertTrue(label.contains("TEXT 10 0 100 110 圆通-王站长\r\n") && label.contains("TEXT 20 0 260 560 圆通-王站长\r\n"));
            assertTrue(label.contains("BARCODE 128 1 0 100 100 180 " + code + "\r\n"));
            assertTrue(label.endsWith("PRINT\r\n"));
        }
        // Two labels with the same code would give one distinct value and fail here.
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
    public void theScreenListensForFinishedPrintsOnlyWhileStarted() {
        login("13800000001", "123456");
        // Counting read_data_end listeners after setup, after stop and after restart shows the
        // screen adds one listener while started, removes it when stopped and adds no duplicate
        // after a restart.
        int before = listenersFor("read_data_end");
        ActivityController<SendCodeNumActivity> screen = Robolectric.buildActivity(SendCodeNumActivity.class).setup();
        int started = listenersFor("read_data_end");
        screen.pause().stop();
        assertEquals(before, listenersFor("read_data_end"));
        screen.restart().resume();
        assertEquals(started, listenersFor("read_data_end"));
    }

    @Test
    public void theSendCodeScreenWithoutALoggedInUserClosesAndAsksForNoCodes() {
        Activity screen = launch(SendCodeActivity.class, new Intent().putExtra("printNum", "2"));
        // Without a login the screen is finishing right after launch, and express_num is never
        // requested.
        assertTrue(screen.isFinishing());
        assertEquals("登录超时，请重新登录！", toast());
        assertNull(server.lastRequest("/api/user/express_num"));
    }

    @Test
    public void withoutANickNameTheLabelNamesTheLoginName() throws IOException {
        // An empty nick_name makes the label fall back to the login name after the caption prefix.
        server.setUserField("13800000001", "nick_name", "");
        login("13800000001", "123456");
        Activity sendCodes = launch(SendCodeNumActivity.class);
        type(sendCodes, R.id.print_num, "1");
        PrinterStandIn printer = connect(() -> click(sendCodes, R.id.print_btn));
        click(sendCodes, R.id.print_btn);

        waitUntil(() -> printer.labels().size() == 1);
        assertTrue(printer.labels().get(0).contains("TEXT 10 0 100 110 圆通-13800000001\r\n"));
    }

    @Test
    public void sendCodeScreenStartedWithPrintNumShowsAndPrintsEachCode() throws IOException {
        login("13800000001", "123456");
        Activity sendCodes = launch(SendCodeNumActivity.class);
        type(sendCodes, R.id.print_num, "1");
        // The printer is linked through the count screen; SendCodeActivity then prints from its
        // printNum extra without any click.
        PrinterStandIn printer = connect(() -> click(sendCodes, R.id.print_btn));

        Activity screen = launch(SendCodeActivity.class, new Intent().putExtra("printNum", "2"));
        waitUntil(() -> printer.labels().size() == 2);
        Matcher last = CODE.matcher(printer.labels().get(1));
        assertTrue(last.find());
        String code = last.group(1);
        assertEquals(code, text(screen, R.id.tv_HMSendCode));
        // The short code is the last four characters, so HM00001234 shows 1234.
        assertEquals(code.substring(code.length() - 4), text(screen, R.id.tv_shortSendCode));
        assertEquals("圆通-王站长", text(screen, R.id.tv_sendcode_name));
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_tiaoXingCode)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_erweima)).getDrawable()).getBitmap());
        assertTrue(printer.labels().get(1).contains("BARCODE 128 1 0 100 100 180 " + code + "\r\n"));
    }
}

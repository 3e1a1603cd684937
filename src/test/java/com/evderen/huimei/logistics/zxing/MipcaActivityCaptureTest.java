/*
 * Tests the scan flow without a real camera. showFrame opens the capture screen the way home asks
 * for it, hands its camera one synthetic NV21 frame holding a QR code drawn by ZXing, and relays
 * the result to home once the screen finishes. Home looks the scanned value up through
 * /api/order/info. It then either opens the price screen, with isChangePrice set by the order's
 * state, or plays a tone and shows a refusal toast.
 */
package com.evderen.huimei.logistics.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsLuJiaActivity;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.util.Arrays;

public class MipcaActivityCaptureTest extends AppTestBase {

    /** Opens the capture screen from the scan icon and shows its camera one preview frame. */
    private MipcaActivityCapture showFrame(MainActivity home, String code) throws Exception {
        click(home, R.id.qc_iv);
        Intent request = nextScreenIntent(home);
        // Robolectric only records the intent home started, so the capture screen is built from
        // that same intent and brought up here.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, request).setup().get();
        // The camera sits in a private field, so a rename there makes this throw
        // NoSuchFieldException.
        Field f = MipcaActivityCapture.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), code));
        // Only a finished screen has a result. Relaying it through receiveResult stands in for the
        // system delivering it to home, and an open screen leaves home untouched.
        if (capture.isFinishing()) {
            shadowOf(home).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        }
        return capture;
    }

    /** An NV21 frame of the preview size: white Y plane with the QR code (if any) in the middle. */
    private static byte[] frame(Camera.Size size, String code) throws Exception {
        // NV21 is width*height luminance bytes followed by half as many interleaved chroma bytes:
        // 640 by 480 gives 307200 + 153600 = 460800. Chroma 128 adds no colour, and luminance 235
        // is white.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 235);
        if (code != null) {
            // The code is centred and takes three quarters of the shorter edge: 640 by 480 gives
            // side 360, left 140 and top 60. Its dark modules go into the luminance plane only, as
            // value 16.
            int side = Math.min(size.width, size.height) * 3 / 4;
            BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2, top = (size.height - side) / 2;
            for (int y = 0; y < side; y++)
                for (int x = 0; x < side; x++)
                    if (qr.get(x, y)) nv21[(top + y) * size.width + left + x] = 16;
        }
        return nv21;
    }

    private MainActivity home() {
        login("13800000001", "123456");
        return launch(MainActivity.class);
    }

    private static Intent opened(Activity home, boolean changePrice) {
        Intent[] intent = new Intent[1];
        // Home opens the price screen only after the server answers, so this waits for the intent;
        // the array lets the lambda store it.
        waitUntil(() -> (intent[0] = nextScreenIntent(home)) != null);
        assertEquals(LogisticsLuJiaActivity.class.getName(), intent[0].getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing isChangePrice extra
        // fails here instead of passing.
        assertEquals(changePrice, intent[0].getBooleanExtra("isChangePrice", !changePrice));
        return intent[0];
    }

    private static String orderNum(Intent intent) {
        return ((LogisticsOrderInfo) intent.getParcelableExtra("orderInfo")).getOrderNum();
    }

    @Test
    public void aScannedOrderNumberComesBackAndOpensThePriceScreen() throws Exception {
        MainActivity home = home();
        MipcaActivityCapture capture = showFrame(home, "201906150000000006");
        assertTrue(capture.isFinishing());
        assertEquals("201906150000000006", shadowOf(capture).getResultIntent().getStringExtra("resultString"));

        Intent intent = opened(home, false);
        Activity price = Robolectric.buildActivity(LogisticsLuJiaActivity.class, intent).setup().get();
        assertEquals("订单号：201906150000000006", text(price, R.id.order_sn_tv));
        assertEquals("201906150000000006", server.lastRequest("/api/order/info").get("order_sn").getAsString());
    }

    @Test
    public void aFrameWithoutACodeReturnsNothing() throws Exception {
        MainActivity home = home();
        MipcaActivityCapture capture = showFrame(home, null);
        assertFalse(capture.isFinishing());
        assertNull(shadowOf(capture).getResultIntent());
        assertNull(server.lastRequest("/api/order/info"));
    }

    @Test
    public void theCodeKindPicksTheIdentifierAndTheOrderStateDecides() throws Exception {
        MainActivity home = home();
        showFrame(home, "HM10000001");
        assertEquals("201906150000000001", orderNum(opened(home, false)));
        JsonObject asked = server.lastRequest("/api/order/info");
        assertEquals("HM10000001", asked.get("qt_order_no").getAsString());
        // Every request carries all three identifier fields with the unused two empty, so their
        // joined text must be empty.
        assertEquals("", asked.get("order_sn").getAsString() + asked.get("yt_order_no").getAsString());

        showFrame(home, "YT9100000000009");
        assertEquals("201906150000000009", orderNum(opened(home, true)));
        asked = server.lastRequest("/api/order/info");
        assertEquals("YT9100000000009", asked.get("yt_order_no").getAsString());
        assertEquals("", asked.get("order_sn").getAsString() + asked.get("qt_order_no").getAsString());

        String[][] refused = {{"201906150000000010", "该订单已改价，不能再操作此订单"}, {"201906150000000012", "该订单已取消，不能再操作此订单"}};
        for (String[] r : refused) {
            // Played tones accumulate across frames, so the count is taken before each scan and
            // the wait is for it to grow.
            int tones = ShadowToneGenerator.getPlayedTones().size();
            showFrame(home, r[0]);
            waitUntil(() -> ShadowToneGenerator.getPlayedTones().size() > tones);
            assertEquals(r[1], toast());
            assertEquals(r[0], server.lastRequest("/api/order/info").get("order_sn").getAsString());
            assertNull(nextScreenIntent(home));
        }
    }
}

package com.evderen.huimei.logistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evderen.huimei.logistics.activity.expressstreet.ApplyStep1Activity;
import com.evderen.huimei.logistics.activity.expressstreet.StaffManageActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsCategoryOrderListActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsEditePriceActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderListInterceptActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderListPrintActivity;
import com.evderen.huimei.logistics.activity.print.SendCodeNumActivity;
import com.evderen.huimei.logistics.activity.user.MineActivity;
import com.evderen.huimei.logistics.activity.user.TongJiListActivity;
import com.evderen.huimei.logistics.model.Subject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

public class MainActivityTest extends AppTestBase {

    private static String[] tiles(MainActivity home) {
        GridView grid = home.findViewById(R.id.main_subject);
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) names[i] = ((Subject) grid.getAdapter().getItem(i)).getName();
        return names;
    }

    /** Taps tile i and returns the class name of the screen it started (null when none). */
    private static String tapTile(MainActivity home, int i) {
        GridView grid = home.findViewById(R.id.main_subject);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = nextScreenIntent(home);
        return opened == null ? null : opened.getComponent().getClassName();
    }

    private long count(boolean waiting) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        return server.orders().stream().filter(o -> waiting ? o.get("order_state").getAsInt() == 1
                : o.get("lan_time").getAsLong() >= today && o.get("order_state").getAsInt() != 4).count();
    }

    @Test
    public void theGridShowsNineTilesAndEachOpensItsScreen() {
        login("13800000001", "123456");
        MainActivity home = launch(MainActivity.class);
        assertArrayEquals(new String[]{"揽件", "录价", "改价", "数据统计", "我的订单", "订单拦截", "个人中心", "账号管理", "扫描打印"},
                tiles(home));
        Class<?>[] screens = {LogisticsEditePriceActivity.class, LogisticsEditePriceActivity.class,
                LogisticsEditePriceActivity.class, TongJiListActivity.class, LogisticsOrderListPrintActivity.class,
                LogisticsOrderListInterceptActivity.class, MineActivity.class, StaffManageActivity.class};
        for (int i = 0; i < screens.length; i++) assertEquals(screens[i].getName(), tapTile(home, i));
        // 扫描打印 with no printer connected goes to the printer search, not to a screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        assertNull(tapTile(home, 8));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.bluetooth_list) != null));

        click(home, R.id.send_code_iv);
        assertEquals(SendCodeNumActivity.class.getName(), nextScreenIntent(home).getComponent().getClassName());
    }

    @Test
    public void anAccountWithoutSettleInHasNoAccountTileAndScanPrintMovesUp() {
        login("13800000003", "123456");
        MainActivity home = launch(MainActivity.class);
        assertArrayEquals(new String[]{"揽件", "录价", "改价", "数据统计", "我的订单", "订单拦截", "个人中心", "扫描打印"},
                tiles(home));
        assertEquals(MineActivity.class.getName(), tapTile(home, 6));
        assertNull(tapTile(home, 7));
        assertEquals("需要开启位置权限", toast());
    }

    @Test
    public void applyStatusZeroTwoAndThreeBlockThePickUpTileWithTheirMessage() {
        String[][] cases = {{"13800000004", "入驻申请失败，请重新申请", ApplyStep1Activity.class.getName()},
                {"13800000005", "入驻申请审核中，请耐心等待", null},
                {"13800000006", "请完善入驻资料", ApplyStep1Activity.class.getName()}};
        for (String[] c : cases) {
            login(c[0], "123456");
            MainActivity home = launch(MainActivity.class);
            waitForAnswers(); // home's own refresh of the user can't land in the next account's turn
            assertEquals(c[0], c[2], tapTile(home, 0));
            assertEquals(c[1], toast());
        }
    }

    @Test
    public void todaysCountsComeFromTheServerRefreshOnResumeAndOpenTheirLists() {
        login("13800000001", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().setClassName("com.evderen.huimei.logistics", MainActivity.class.getName())).setup();
        MainActivity home = controller.get();
        String waiting = String.valueOf(count(true));
        String picked = String.valueOf(count(false));
        waitForAnswers(); // the launch's user refresh can't land after the resume's
        waitUntil(() -> text(home, R.id.today_wait_lan_count).equals(waiting) && text(home, R.id.today_lan_count).equals(picked));

        // Another phone picks an order up and the account is renamed: both show after a resume.
        server.setOrderField("201906150000000001", "order_state", 2);
        server.setOrderField("201906150000000001", "lan_time", System.currentTimeMillis() / 1000);
        server.setUserField("13800000001", "nick_name", "新站长");
        controller.pause().resume();
        waitUntil(() -> text(home, R.id.today_wait_lan_count).equals(String.valueOf(count(true)))
                && text(home, R.id.today_lan_count).equals(String.valueOf(count(false)))
                && "新站长".equals(MyApplication.getInstance().getLoginUser().getNick_name()));

        tap((View) home.findViewById(R.id.today_wait_lan_count).getParent());
        Intent list = nextScreenIntent(home);
        assertEquals(LogisticsCategoryOrderListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("待揽件", list.getStringExtra("title"));
        tap((View) home.findViewById(R.id.today_lan_count).getParent());
        list = nextScreenIntent(home);
        assertEquals("今日已揽件", list.getStringExtra("title"));
        assertEquals(3, list.getIntExtra("posi", 0));
    }

    @Test
    public void backOnceWarnsAndTwiceWithinTwoSecondsExits() {
        login("13800000001", "123456");
        MainActivity home = launch(MainActivity.class);
        home.onBackPressed();
        assertEquals("再按一次退出", toast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.update_download) != null) return d;
        }
        return null;
    }

    @Test
    public void aNewerVersionShowsTheDialogAndDownloadHandsTheApkToTheInstaller() throws Exception {
        server.setLatestVersion("9.0.0", "0", "1. 寄件码打印");
        login("13800000001", "123456");
        launch(MainActivity.class);
        waitUntil(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("1. 寄件码打印", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.update_cancel).getVisibility());
        assertTrue(shadowOf(dialog).isCancelable());

        tap(dialog.findViewById(R.id.update_download));
        assertFalse(dialog.isShowing());
        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] apk = new URL(server.getBaseUrl() + "/download/app.apk").openStream().readAllBytes();
        assertArrayEquals(apk, app.getContentResolver().openInputStream(install[0].getData()).readAllBytes());
    }

    @Test
    public void aMandatoryUpdateCannotBeCancelledAndNoNewVersionShowsNothing() {
        server.setLatestVersion("9.0.0", "1", "必须更新");
        login("13800000001", "123456");
        launch(MainActivity.class);
        waitUntil(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.update_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.dismiss();

        server.setLatestVersion("1.0", "1", "同一版本");
        launch(MainActivity.class);
        waitForAnswers(); // the version's answer is handled
        assertNull(updateDialog());
        assertEquals("1.0", server.lastRequest("/api/app/version").get("version").getAsString());
    }
}

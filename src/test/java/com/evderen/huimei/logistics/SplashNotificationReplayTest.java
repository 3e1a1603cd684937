package com.evderen.huimei.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evderen.huimei.logistics.activity.order.LogisticsOrderListPrintActivity;
import com.evderen.huimei.logistics.utils.ACache;
import com.evderen.huimei.logistics.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashNotificationReplayTest extends AppTestBase {

    @Test
    public void afterAKilledAppsNotificationClickTheSplashRoutesHomeThenOpensTheStoredScreen() {
        login("13800000001", "123456");
        AppUtils.getInstance().setAppStatus(-1);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED")
                .setPackage(app.getPackageName()).putExtra("extraMap", "{\"type\":\"1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent splashIntent = shadowOf(app).getNextStartedActivity();

        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();

        // started screens come back last one first: the stored screen opens over home
        Intent replayed = nextScreenIntent(splash);
        assertEquals(LogisticsOrderListPrintActivity.class.getName(), replayed.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, replayed.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(MainActivity.class.getName(), nextScreenIntent(splash).getComponent().getClassName());
        assertNull(ACache.get(app).getAsString("NotificationIntent"));
        assertEquals(1, AppUtils.getInstance().getAppStatus());
    }
}

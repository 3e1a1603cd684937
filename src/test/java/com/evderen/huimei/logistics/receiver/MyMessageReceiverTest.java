/*
 * Sends the broadcasts the push service would send and checks what the app's push receiver then
 * does, under Robolectric. push builds the intent from name/value pairs and idles the main looper,
 * so the receiver has run before the asserts. An arriving notification must play one sound. An
 * opened one clears notifications and opens the print list, or, when the app is killed or in the
 * background, goes through a stored intent and the splash or brings the task forward.
 */
package com.evderen.huimei.logistics.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.SplashActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderListPrintActivity;
import com.evderen.huimei.logistics.utils.ACache;
import com.evderen.huimei.logistics.utils.AppUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyMessageReceiverTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a push broadcast to the app, as the push service does, and lets the receiver run. */
    private void push(String action, String... extras) {
        // The broadcast is addressed to the app's own package, because a receiver declared in the
        // manifest does not get implicit broadcasts on current Android.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // Extras come in name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
        // All extras are strings, so the boolean noAction is never sent and an opened notification
        // takes its default of true.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(intent);
        // The receiver runs on the main looper, so idling it completes the broadcast before the
        // caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickNotification(String extraMap) {
        push("com.alibaba.push2.action.NOTIFICATION_OPENED", "title", "新订单", "summary", "您有新订单", "extraMap", extraMap);
    }

    @Test
    public void anArrivingNotificationPlaysTheNewOrderSound() {
        List<MediaPlayer> players = new ArrayList<>();
        // ShadowMediaPlayer needs media info for a source before it can prepare it. This provider
        // gives every source 1000 ms with no delay, and the listener collects each player the app
        // creates.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        push("com.alibaba.sdk.android.push.RECEIVE", "type", "notification", "title", "新订单", "summary", "您有新订单",
                "extraMap", "{\"type\":\"1\"}");

        // Exactly one player means the sound plays once per notification.
        assertEquals(1, players.size());
        ShadowMediaPlayer played = shadowOf(players.get(0));
        assertEquals(R.raw.neworder, played.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
    }

    @Test
    public void aClickOnAnOrderNotificationClearsThemAndOpensMyOrders() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted first, so the click has something to clear.
        manager.notify(3, new Notification.Builder(app, "push").setSmallIcon(R.drawable.ic_launcher).build());

        clickNotification("{\"type\":\"1\"}");

        assertEquals(0, shadowOf(manager).size());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LogisticsOrderListPrintActivity.class.getName(), opened.getComponent().getClassName());
        // Starting a screen from a receiver's non-activity context needs FLAG_ACTIVITY_NEW_TASK,
        // and Android otherwise throws an AndroidRuntimeException.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aClickAfterTheAppWasKilledStoresTheScreenAndOpensTheSplash() {
        // Status -1 puts the app in the killed case. The same -1 comes back as the splash's
        // start_launch_action.
        AppUtils.getInstance().setAppStatus(-1);

        clickNotification("{\"type\":\"1\"}");

        String stored = ACache.get(app).getAsString("NotificationIntent");
        assertTrue(stored, stored.contains(LogisticsOrderListPrintActivity.class.getName()));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(-1, opened.getIntExtra("start_launch_action", 0));
    }

    @Test
    @Config(shadows = TaskRecordingActivityManager.class)
    public void aPlainClickInTheBackgroundBringsTheTaskForwardOrOpensTheSplash() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getApplicationInfo().processName;
        // A cached importance makes the process look backgrounded. The task whose top is the print
        // list gives the receiver a task to bring forward.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = 42;
        task.topActivity = new ComponentName(app, LogisticsOrderListPrintActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // moved is static and outlives a test, so it is emptied before use.
        TaskRecordingActivityManager.moved.clear();

        clickNotification("{\"type\":\"0\"}");
        // With type 0 and a task present, the app moves task 42 forward and starts no screen.
        assertEquals(List.of(42), TaskRecordingActivityManager.moved);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(am).setTasks(Collections.emptyList());
        // With no task left, an extraMap without a type falls back to the splash.
        clickNotification("{}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(-1, opened.getIntExtra("start_launch_action", 0));

        shadowOf(app).checkActivities(true); // as on a phone, an intent that no screen takes fails
        clickNotification("{\"type\":\"2\"}"); // a type this version doesn't know
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Records the tasks the app asks to bring to the front. */
    @Implements(ActivityManager.class)
    public static class TaskRecordingActivityManager extends ShadowActivityManager {
        /**
         * The field is static, so the test reads it without reaching the shadow instance that
         * Robolectric creates.
         */
        static final List<Integer> moved = new ArrayList<>();

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            moved.add(taskId);
        }
    }
}

/*
 * Stand-in for Alibaba Cloud's push SDK (com.alibaba.sdk.android.push, not on Maven Central),
 * written from this app's callers: initialised once from the Application, then hands out the
 * push service. The device id is made once with a random UUID and kept in the app's
 * SharedPreferences "push_standin"; no server is contacted.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;

import java.util.UUID;

public class PushServiceFactory {
    private static final String PREFS_NAME = "push_standin";
    private static final String KEY_DEVICE_ID = "device_id";

    private static Context sContext;
    private static CloudPushService sService;

    private PushServiceFactory() {
    }

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sService = new StandInCloudPushService(sContext);
    }

    /**
     * @throws IllegalStateException when init(Context) has not run yet
     */
    public static synchronized CloudPushService getCloudPushService() {
        if (sService == null) {
            throw new IllegalStateException("PushServiceFactory.init(Context) must be called first");
        }
        return sService;
    }

    private static final class StandInCloudPushService implements CloudPushService {
        private final Context context;

        StandInCloudPushService(Context context) {
            this.context = context;
        }

        @Override
        public String getDeviceId() {
            synchronized (PushServiceFactory.class) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String id = prefs.getString(KEY_DEVICE_ID, null);
                if (id == null || id.length() == 0) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString(KEY_DEVICE_ID, id).commit();
                }
                return id;
            }
        }

        @Override
        public void clearNotifications() {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancelAll();
            }
        }
    }
}

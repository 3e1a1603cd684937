/*
 * Stand-in for Alibaba Cloud's push SDK (com.alibaba.sdk.android.push, not on Maven Central),
 * written from this app's callers: a BroadcastReceiver that turns a push broadcast into one of the
 * callbacks a subclass overrides. The callbacks do nothing here.
 *
 * Broadcasts it understands:
 *  - "com.alibaba.sdk.android.push.RECEIVE", extra "type":
 *      "notification": extras "title", "summary", "extraMap" (a JSON object string) go to
 *      onNotification; with boolean extra "inApp" true they go to onNotificationReceivedInApp
 *      together with "openType" (int), "openActivity" and "openUrl";
 *      "message": extras "title", "content" go to onMessage as a CPushMessage.
 *  - "com.alibaba.push2.action.NOTIFICATION_OPENED", extras "title", "summary", "extraMap" (JSON
 *    string): onNotificationOpened, and, when boolean extra "noAction" is true (the default),
 *    onNotificationClickedWithNoAction as well.
 *  - "com.alibaba.push2.action.NOTIFICATION_REMOVED", extra "messageId": onNotificationRemoved.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    private static final String TAG = "MessageReceiver";

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            if (TYPE_NOTIFICATION.equals(type)) {
                String title = intent.getStringExtra("title");
                String summary = intent.getStringExtra("summary");
                Map<String, String> extraMap = parseExtraMap(intent.getStringExtra("extraMap"));
                if (intent.getBooleanExtra("inApp", false)) {
                    onNotificationReceivedInApp(context, title, summary, extraMap,
                            intent.getIntExtra("openType", 1),
                            intent.getStringExtra("openActivity"),
                            intent.getStringExtra("openUrl"));
                } else {
                    onNotification(context, title, summary, extraMap);
                }
            } else if (TYPE_MESSAGE.equals(type)) {
                CPushMessage message = new CPushMessage();
                message.setTitle(intent.getStringExtra("title"));
                message.setContent(intent.getStringExtra("content"));
                onMessage(context, message);
            } else {
                Log.w(TAG, "unknown push type: " + type);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            String title = intent.getStringExtra("title");
            String summary = intent.getStringExtra("summary");
            String extraMap = intent.getStringExtra("extraMap");
            onNotificationOpened(context, title, summary, extraMap);
            if (intent.getBooleanExtra("noAction", true)) {
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
            }
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        }
    }

    /** A JSON object string into a map of its values as strings; empty for null or bad JSON. */
    private static Map<String, String> parseExtraMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null || json.length() == 0) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.isNull(key) ? null : object.get(key).toString());
            }
        } catch (JSONException e) {
            Log.w(TAG, "extraMap is not a JSON object: " + json);
        }
        return map;
    }

    /** A notification arrived. */
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    /** A notification arrived that is to be shown inside the app. */
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
    }

    /** A pass-through message arrived. */
    protected void onMessage(Context context, CPushMessage message) {
    }

    /** The user opened a notification; extraMap is the JSON string of its extras. */
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    /** A notification was removed. */
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    /** The user clicked a notification that has no action of its own; extraMap is a JSON string. */
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }
}

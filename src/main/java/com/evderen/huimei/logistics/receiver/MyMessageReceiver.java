/*
 * Handles push-SDK callbacks by logging each event and playing a sound when a notification
 * arrives. When a notification is tapped with no action, its JSON extras are parsed into a type
 * and content, and the user is routed. The route depends on the status from AppUtils. At -1 the
 * app counts as killed, and SplashActivity is started with launch action -1; for types other than
 * "0", the target intent is first cached in ACache. Otherwise the target activity is started
 * directly, or, when there is no target, the app's task is brought forward or the splash is
 * launched.
 */
package com.evderen.huimei.logistics.receiver;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.gson.Gson;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.SplashActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderListPrintActivity;
import com.evderen.huimei.logistics.model.PushModel;
import com.evderen.huimei.logistics.utils.ACache;
import com.evderen.huimei.logistics.utils.AppUtils;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SoundUtil;

import java.util.List;
import java.util.Map;

public class MyMessageReceiver extends MessageReceiver {
    public static final String REC_TAG = "receiver";
    @Override
    public void onNotification(Context context, String messageId, String summary, Map<String, String> map) {
        Log.i(REC_TAG, "收到一条推送通知 ： " + messageId + ", summary:" + summary);
        // A new SoundUtil is built for each arrival, so every notification plays the new-order
        // sound once.
        new SoundUtil(context, R.raw.neworder).playSound();
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> map, int openType, String openActivity, String openUrl) {
        Log.i(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + map + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.i(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " +  extraMap);
    }

    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        Log.i(REC_TAG, "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extras) {
        Log.i(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extras);
        // Clears the push service's shown notifications before routing, so one tap dismisses them
        // together.
        PushServiceFactory.getCloudPushService().clearNotifications();
        // Gson yields null for null or empty extras; in that case type stays "", which the switch
        // below treats as an unknown type rather than "0". For example, extras {"type":"1"} give
        // type "1" and content "".
        PushModel pushModel = new Gson().fromJson(extras,PushModel.class);
        String type = "";
        String content = "";
        if(pushModel!=null){
            // A present model with a missing or empty type falls back to "0", the plain-open case.
            type = SPStringUtils.isEmpty(pushModel.getType())?"0":pushModel.getType();
            content = SPStringUtils.isEmpty(pushModel.getContent())?"":pushModel.getContent();
        }
        dealClick(context,type,content);
    }


    private void dealClick(Context context,String type,String content) {
        Intent intent = new Intent();
        // NEW_TASK is required because the context comes from a receiver, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //todo  根据type 跳转到指定页面

        switch (type) {
            // Type "0" and unknown types leave the intent without a target class; while the app
            // runs, both bring it forward.
            case "0":
                break;
            case "1":
                intent.setClass(context, LogisticsOrderListPrintActivity.class);
            break;

            default:
        }
        // Status -1 is the killed case. Only type "0" skips caching; type "1", "" and unknown
        // types all go through dealKilled.
        if(AppUtils.getInstance().getAppStatus() == -1){
            //应用killed掉
            if(type.equals("0")){
                Intent splashIntent = new Intent(context, SplashActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                splashIntent.putExtra(SplashActivity.KEY_START_LAUNCH_ACTION, -1);
                context.startActivity(splashIntent);
            }else {
                dealKilled(context, intent);
            }
        }else{
            // A null component means type "0" or an unknown type, so there is no page to open and
            // only the app itself is resumed.
            if(intent.getComponent() == null) {
                dealBackgroundRun(context);
            }else {
                context.startActivity(intent);
            }
        }

    }

    /**
     * 处理应用killed掉的情况；
     * 存储intent，重开应用
     */
    private void dealKilled(Context context,Intent intent) {
        // The intent is cached before the splash starts, so the entry already exists under
        // KEY_NOTIFICATION_INTENT when SplashActivity runs.
        ACache.get(context.getApplicationContext()).put(SplashActivity.KEY_NOTIFICATION_INTENT,new Gson().toJson(intent));
        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        splashIntent.putExtra(SplashActivity.KEY_START_LAUNCH_ACTION, -1);
        context.startActivity(splashIntent);
    }

    /**
     * 处理应用在后台的情况；
     */
    private void dealBackgroundRun(Context context) {
        //判断app是否在前台
        if (!isRunningForeground(context)) {
            // Runs only when the app is not in the foreground; if it is, nothing happens. The
            // first of up to 200 tasks whose top activity is in this package is moved to the
            // front. If none is found, the splash is started as a fresh launch.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(200)) {
                if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                    activityManager.moveTaskToFront(task.id, 0);
                    return;
                }
            }
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(SplashActivity.KEY_START_LAUNCH_ACTION, -1);
            context.startActivity(intent);
        }
    }

    /**
     * application是否在前台
     */
    private boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Foreground means a process at IMPORTANCE_FOREGROUND whose name matches the app's
            // main process name, so other processes of the app are not counted.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(context.getApplicationInfo().processName)) {
                return true;
            }
        }
        return false;
    }
}

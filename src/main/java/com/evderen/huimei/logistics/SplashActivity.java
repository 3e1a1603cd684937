/*
 * Chooses the first screen at launch and then closes itself. onCreate marks the app as started,
 * then starts the home screen or the login chooser depending on whether MyApplication holds a
 * user. On a cold restart it also replays a saved notification intent on top of that screen.
 * rebuildIntent turns the saved JSON back into an explicit Intent inside this package, and finish
 * takes the splash off the back stack.
 */
package com.evderen.huimei.logistics;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.evderen.huimei.logistics.activity.user.LoginRegisterActivity;
import com.evderen.huimei.logistics.utils.ACache;
import com.evderen.huimei.logistics.utils.AppUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Launcher. Marks the app as started (AppUtils status 1), then opens the home screen for a
 * logged-in user or the login/register chooser otherwise. Started with "start_launch_action" -1
 * (after the process was killed), it also replays the intent MyMessageReceiver saved as JSON
 * under "NotificationIntent" in ACache, after the routing screen, and removes it.
 * Deliberately not a BaseActivity: BaseActivity.onCreate reopens this screen while the status is -1.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    public static final String KEY_START_LAUNCH_ACTION = "start_launch_action";
    public static final String KEY_NOTIFICATION_INTENT = "NotificationIntent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the startActivity calls below, so any BaseActivity screen they open
        // already sees status 1 and does not route back here.
        AppUtils.getInstance().setAppStatus(1);

        Intent routing;
        if (MyApplication.getInstance().getLoginUser() != null) {
            routing = new Intent(this, MainActivity.class);
        } else {
            routing = new Intent(this, LoginRegisterActivity.class);
        }
        // The routing screen starts before the saved intent, so the replayed screen lands on top
        // of it and back returns to home or login.
        startActivity(routing);

        // A launch without the extra reads 0 here, so an ordinary start skips the replay.
        if (getIntent().getIntExtra(KEY_START_LAUNCH_ACTION, 0) == -1) {
            ACache aCache = ACache.get(this);
            String json = aCache.getAsString(KEY_NOTIFICATION_INTENT);
            if (json != null) {
                Intent saved = rebuildIntent(json);
                if (saved != null) {
                    try {
                        startActivity(saved);
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "saved notification target not found: " + e.getMessage());
                    }
                }
                // Removed whether the replay worked or not, so an unreadable or unlaunchable entry
                // is never retried on the next cold start.
                aCache.remove(KEY_NOTIFICATION_INTENT);
            }
        }
        finish();
    }

    /**
     * Rebuilds the saved intent from the JSON tree Gson wrote for it: the target class comes from
     * mComponent.mClass, the flags from mFlags, the action (if any) from mAction. Returns null when
     * the JSON names no target class or cannot be read.
     */
    private Intent rebuildIntent(String json) {
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) {
                return null;
            }
            JsonObject object = root.getAsJsonObject();
            JsonElement component = object.get("mComponent");
            if (component == null || !component.isJsonObject()) {
                return null;
            }
            JsonElement cls = component.getAsJsonObject().get("mClass");
            if (cls == null || !cls.isJsonPrimitive() || cls.getAsString().trim().length() == 0) {
                return null;
            }
            Intent intent = new Intent();
            // setClassName with this context puts the class in the app's own package, so only the
            // class name from the JSON is used and the saved package is ignored.
            intent.setClassName(this, cls.getAsString());
            JsonElement flags = object.get("mFlags");
            if (flags != null && flags.isJsonPrimitive()) {
                // Replaces all flags at once; a primitive that is not a number throws
                // NumberFormatException, which the catch below turns into null.
                intent.setFlags(flags.getAsInt());
            }
            JsonElement action = object.get("mAction");
            if (action != null && action.isJsonPrimitive()) {
                intent.setAction(action.getAsString());
            }
            return intent;
        } catch (RuntimeException e) {
            // JsonParseException, IllegalStateException, NumberFormatException: nothing to replay.
            Log.w(TAG, "cannot read saved notification intent: " + e.getMessage());
            return null;
        }
    }
}

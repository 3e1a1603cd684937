/*
 * Builds on the shared test base for server and clock setup. The launcher intent comes from the
 * package manager, and follow() chains started screens until one starts none. print() writes the
 * class name and then each visible text, indented.
 */
package com.evderen.huimei.logistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): starts the API server stand-in, launches
 * the app from its manifest's launcher under Robolectric, follows the screens it opens and prints
 * the screen reached with its visible texts. With -Dstart.login=name:password it then logs in from
 * the login chooser as a user would and prints the screen that login reaches.
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = follow(Robolectric.buildActivity(activityClass(launch), launch).setup().get());
        print(screen);

        String login = System.getProperty("start.login");
        // The name is everything before the first colon and the password is the rest, so "a:b:c"
        // logs in as a with password b:c.
        if (login != null && login.contains(":")) {
            clickText(screen, "登录");
            Activity form = next(screen);
            type(form, R.id.phone_edtv, login.substring(0, login.indexOf(':')));
            type(form, R.id.psw_edtx, login.substring(login.indexOf(':') + 1));
            click(form, R.id.ok_btn);
            // Login ends either by starting a screen or by showing a toast; waitUntil gives up
            // after 10 s of real time.
            waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null || toast() != null);
            if (toast() != null) System.out.println("toast: " + toast());
            // peek leaves the intent queued, so follow() can still consume it.
            if (shadowOf(form).peekNextStartedActivity() != null) print(follow(form));
        }
    }

    private static Activity follow(Activity screen) {
        Intent intent;
        // getNextStartedActivity consumes intents, so each screen is followed once, and a screen
        // that starts none ends the chain.
        while ((intent = nextScreenIntent(screen)) != null) {
            screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        }
        return screen;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Loads the class of the started component; a missing class fails the run.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
    }
}

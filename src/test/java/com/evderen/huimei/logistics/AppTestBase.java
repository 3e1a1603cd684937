/*
 * Before each test it moves the app's HTTP client onto a private single-thread executor, starts a
 * local API server on a free port and advances the main looper clock. After each test it drains
 * that executor and stops the server. The helpers log in through the real request layer, build
 * screens with Robolectric, consume the intents screens start, tap views by id or text after a
 * one-second pause, and read back visible texts. All of them pump the main looper so posted
 * answers are handled.
 */
package com.evderen.huimei.logistics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPMobileHttptRequest;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.model.Subject;
import com.evderen.huimei.logistics.utils.AppUtils;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * Starts the API server stand-in for each test and points the app at it; drives screens the way
 * a user does and waits for the app's network answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so it counts tests across the JVM; each setup idles the clock one hour longer than
     * the one before.
     */
    private static int tests;
    protected ApiServer server;
    private ExecutorService requests;

    @Before
    public void startServer() throws ReflectiveOperationException {
        // The client's requests share one HttpContext: two at once can read each other's connection
        // ("Connection has been shut down"), so a test sends them one at a time, in its own pool.
        requests = Executors.newSingleThreadExecutor();
        // The client is a private static field of SPMobileHttptRequest, reached by reflection;
        // get(null) reads it without an instance.
        Field client = SPMobileHttptRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(null)).setThreadPool(requests);
        // Port 0 lets the system choose a free port, and getPort() reports the one chosen.
        server = ApiServer.start(0);
        System.setProperty("api.server", "http://127.0.0.1:" + server.getPort());
        AppUtils.getInstance().setAppStatus(1);
        // Each test's clock starts where the last one's did; the app's tap guards remember taps across tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(++tests));
    }

    @After
    public void stopServer() throws InterruptedException {
        // Every request of this test ends before the next test starts, so none answers into it.
        requests.shutdown();
        // A request still running after a minute fails the test rather than leaking into the next
        // one.
        if (!requests.awaitTermination(1, TimeUnit.MINUTES)) throw new AssertionError("requests still running");
        server.stop();
    }

    /** Runs the main looper until every request sent so far has answered and its answer is handled. */
    protected void waitForAnswers() {
        // An empty marker task queued behind every request sent so far; once it completes (after
        // two queued requests, say), all of them have finished.
        Future<?> sentBefore = requests.submit(() -> { }); // the pool runs requests one at a time, in order
        waitUntil(sentBefore::isDone);
        // Idling afterwards runs whatever the finished requests posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        // The 10 s deadline is wall-clock time, because requests run on a real thread and not on
        // the looper's clock.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets posted callbacks update the state that the condition
            // reads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs the user in through the app's own request layer, as LoginActivity does. */
    public static SPUser login(String name, String password) {
        // Holds the user object on success or the failure message otherwise, so either outcome
        // ends the wait.
        final AtomicReference<Object> result = new AtomicReference<>();
        UserRequest.doLogin(name, password, "", new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object t) {
                result.set(t);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String message, int code) {
                result.set(message);
            }
        });
        waitUntil(() -> result.get() != null);
        SPUser user = (SPUser) result.get();
        // Stores the user as the app's logged-in user, so screens launched afterwards see it.
        MyApplication.getInstance().setLoginUser(user);
        return user;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent());
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // Gives the intent an explicit component in the app's package before building; setup()
        // brings the screen to resumed and visible.
        intent.setClassName("com.evderen.huimei.logistics", cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the screen that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from) {
        // The started intent is consumed, so a second call looks for a later one.
        return AppTestBase.<T>nextScreen(from).get();
    }

    /** As above; where asked, the system recreates the screen first (as after a rotation), once the answers are in. */
    protected <T extends Activity> T next(Activity from, boolean recreated) {
        ActivityController<T> screen = nextScreen(from);
        // Waiting first lets the old instance receive the answers to its own requests before it is
        // replaced.
        if (recreated) {
            waitForAnswers();
            screen.recreate();
        }
        return screen.get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> nextScreen(Activity from) {
        Intent intent = nextScreenIntent(from);
        // A screen that started nothing fails the test, naming the screen by its simple name.
        if (intent == null) throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next started intent that opens one of the app's screens (permission requests and the like are skipped). */
    public static Intent nextScreenIntent(Activity from) {
        Intent intent;
        // Each call removes the intent it returns, and intents without a component or outside the
        // app's package are dropped for good.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().startsWith("com.evderen.huimei.logistics.")) {
                return intent;
            }
        }
        return null;
    }

    /** How many receivers of the app listen for this broadcast now. */
    public static int listenersFor(String action) {
        // Counts the receivers registered now whose filters match a bare intent with this action.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    public static String toast() {
        // Text of the most recent toast, or null when none has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The failure names the missing view by its resource entry name.
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        tap(view);
    }

    /** A tap a second after the last one, as a person makes it (the app drops fast repeated taps). */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Idling after the click runs any work the click posted, before the caller checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the visible view showing exactly this text. */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName());
        tap(view);
    }


    private static View find(View view, String text) {
        // Invisible and gone views are never matched, and neither are any of their children.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The match is on trimmed text, and the first match in depth-first child order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the home grid's tile with this name. */
    public static void tapHomeTile(Activity home, String name) {
        GridView grid = home.findViewById(R.id.main_subject);
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items are Subject objects, and the tile is found by comparing their names
            // exactly.
            if (name.equals(((Subject) grid.getItemAtPosition(i)).getName())) {
                // The child at the item's position is passed as the clicked view, and the position
                // doubles as the id.
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /**
     * Sets the field's text directly, with no key events or focus change.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a person sees on the screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Texts are trimmed and blank ones skipped, so "  登录 " is listed as 登录.
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A parent's own text comes before its children's, and the children follow in child
            // order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}

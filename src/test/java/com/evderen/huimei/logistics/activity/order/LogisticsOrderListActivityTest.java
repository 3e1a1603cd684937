package com.evderen.huimei.logistics.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.user.TongJiListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so that a whole page of rows is laid out at once. */
@Config(qualifiers = "w360dp-h4000dp")
public class LogisticsOrderListActivityTest extends AppTestBase {

    private static final String TODAY = "[今天]";

    private LogisticsOrderListActivity openAllOrders() {
        login("13800000001", "123456");
        Activity stats = launch(TongJiListActivity.class);
        tapTile(stats, "全部订单");
        LogisticsOrderListActivity list = firstFrameThenAnswers(stats, server);
        waitUntil(() -> {
            for (int i = 0; i < 6; i++) if (rows(page(list, i)).isEmpty()) return false;
            return true;
        });
        return list;
    }

    @Test
    public void eachOfTheSixTabsShowsItsOwnOrdersAndATitleTapOrSwipeReloadsIt() {
        LogisticsOrderListActivity list = openAllOrders();
        assertTrue(texts(list).containsAll(Arrays.asList("全部", "待揽件", "未录价", "已揽件", "已录价", "已取消")));

        // today's range (数据统计's default): 15 orders, 10 on the first page, all under one day header
        List<String> all = rows(page(list, 0));
        assertEquals(TODAY, all.get(0));
        assertEquals(11, all.size());
        assertEquals(statuses(page(list, 1)), repeat("待揽件", 6));
        assertEquals(statuses(page(list, 2)), repeat("待录价", 4));
        assertEquals(8, statuses(page(list, 3)).size());
        assertTrue(statuses(page(list, 3)).containsAll(Arrays.asList("待录价", "已付款", "已拦截")));
        assertEquals(3, statuses(page(list, 4)).size());
        assertTrue(statuses(page(list, 4)).stream().allMatch(s -> s.equals("已付款") || s.equals("待付款")));
        assertEquals(statuses(page(list, 5)), repeat("已取消", 1));

        // the customer cancels order 1: a swipe to 待揽件 and a tap on 已取消 each reload their tab
        server.setOrderField("201906150000000001", "order_state", 4);
        swipeLeft(list.findViewById(R.id.viewpage));
        assertEquals(1, ((ViewPager) list.findViewById(R.id.viewpage)).getCurrentItem());
        waitUntil(() -> statuses(page(list, 1)).size() == 5);
        JsonObject sent = server.lastRequest("/api/order/list");
        assertEquals("WAITELAN", sent.get("order_state").getAsString());
        String start = "" + LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(start, sent.get("start_time").getAsString());

        clickText(list, "已取消");
        assertEquals(5, ((ViewPager) list.findViewById(R.id.viewpage)).getCurrentItem());
        waitUntil(() -> statuses(page(list, 5)).size() == 2);
        assertTrue(rows(page(list, 5)).contains("已取消 刘先生"));
        sent = server.lastRequest("/api/order/list");
        assertEquals("1", sent.get("is_cancel").getAsString());
        assertEquals(start, sent.get("start_time").getAsString());
    }

    @Test
    public void pullRefreshesPageOneScrollingToTheEndAppendsAndAnEmptyTabReloadsOnTap() throws Exception {
        LogisticsOrderListActivity list = openAllOrders();
        View all = page(list, 0);

        pullUp(all);
        waitUntil(() -> rows(all).size() == 16);
        assertEquals("2", server.lastRequest("/api/order/list").get("page").getAsString());
        assertEquals(1, rows(all).stream().filter(TODAY::equals).count());

        server.setOrderField("201906150000000015", "order_state", 4);
        pullDown(all);
        waitUntil(() -> rows(all).size() == 11 && rows(all).contains("已取消 戚小姐"));
        assertEquals("1", server.lastRequest("/api/order/list").get("page").getAsString());

        // nothing cancelled today any more: 已取消 shows the empty view; once there is, a tap on it reloads
        server.setOrderField("201906150000000012", "order_state", 1);
        server.setOrderField("201906150000000015", "order_state", 1);
        clickText(list, "已取消");
        View empty = page(list, 5).findViewById(R.id.empty_lstv);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        server.setOrderField("201906150000000012", "order_state", 4);
        tap(empty);
        waitUntil(() -> statuses(page(list, 5)).equals(repeat("已取消", 1)));
        assertEquals(View.GONE, empty.getVisibility());
    }

    // ---- helpers: what the user touches and sees on these screens

    /**
     * Opens the screen the given one started; the server answers once the new screen has laid out
     * its first frame, as it does over a real network (the server handles requests holding its own
     * lock). Without this, Robolectric can hand a local answer to a tab before the ViewPager has
     * made the tab's view.
     */
    static <T extends Activity> T firstFrameThenAnswers(Activity from, Object server) {
        synchronized (server) {
            T screen = next(from);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen;
        }
    }

    static void tapTile(Activity activity, String caption) {
        View label = find(activity.getWindow().getDecorView(), caption);
        if (label == null) throw new AssertionError("no " + caption);
        tap((View) label.getParent());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View page(LogisticsOrderListActivity list, int i) {
        ViewPager pager = list.findViewById(R.id.viewpage);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The list as shown: "[day]" for a header, "state receiver" for an order row. */
    static List<String> rows(View page) {
        List<String> out = new ArrayList<>();
        if (page == null) return out;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView rv = recycler(page);
        if (rv == null || !rv.isShown()) return out;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView day = row.findViewById(R.id.day_tv);
            out.add(day != null ? "[" + day.getText() + "]"
                    : ((TextView) row.findViewById(R.id.status_iv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.rec_name_tv)).getText());
        }
        return out;
    }

    static List<String> statuses(View page) {
        List<String> out = new ArrayList<>();
        for (String row : rows(page)) if (!row.startsWith("[")) out.add(row.split(" ")[0]);
        return out;
    }

    private static List<String> repeat(String s, int n) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(s);
        return out;
    }

    static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger drags the list up at its end: the next page loads. */
    static void pullUp(View page) {
        RecyclerView rv = recycler(page);
        drag(rv, rv.getWidth() / 2f, rv.getHeight() - 20, 0, -600);
    }

    /**
     * A finger pulls the list down from its top. SwipeRefreshLayout tells its listener when its
     * spinner has moved into place, a moment only drawing reports and Robolectric never draws:
     * it is reported here as the last frame would.
     */
    static void pullDown(View page) throws Exception {
        RecyclerView rv = recycler(page);
        drag(rv, rv.getWidth() / 2f, 20, 0, 600);
        ViewGroup swipe = (ViewGroup) rv.getParent();
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(swipe.getChildAt(swipe.getChildAt(0) == rv ? 1 : 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipeLeft(View pager) {
        drag(pager, pager.getWidth() - 20, 300, -(pager.getWidth() - 60), 0);
    }

    private static void drag(View v, float x, float y, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

/*
 * Tests the all-orders screen opened from the statistics page: six tabs, each a fragment page with
 * its own order filter, all limited to today's range. The tests open it and wait until every tab
 * has rows. They then change orders on the test server and check that swipes, tab-title taps,
 * pulls and taps on an empty view reload the right page with the right filter. The static helpers
 * read what is on screen (pages, rows, statuses) and produce touch input. The other order-screen
 * tests import them, so rows everywhere read as status then receiver.
 */
package com.evderen.huimei.logistics.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** A tall screen: a whole page of rows is laid out. */
@Config(qualifiers = "w360dp-h4000dp")
public class LogisticsOrderListActivityTest extends AppTestBase {

    private LogisticsOrderListActivity openAllOrders() {
        return openAllOrders(false);
    }

    /** As above; where asked, the system recreates the list first (as after a rotation). */
    private LogisticsOrderListActivity openAllOrders(boolean recreated) {
        login("13800000001", "123456");
        Activity stats = launch(TongJiListActivity.class);
        tapTile(stats, "全部订单");
        // With recreated set, the list is rebuilt as the system would rebuild it after a rotation,
        // so the wait below covers the restored fragments.
        LogisticsOrderListActivity list = next(stats, recreated);
        // Waits until each of the six pages shows at least one row; page gives null for a tab not
        // created yet, and rows treats that as empty.
        waitUntil(() -> IntStream.range(0, 6).noneMatch(i -> rows(page(list, i)).isEmpty()));
        return list;
    }

    @Test
    public void eachOfTheSixTabsShowsItsOwnOrdersAndATitleTapOrSwipeReloadsIt() {
        LogisticsOrderListActivity list = openAllOrders();
        assertTrue(texts(list).containsAll(Arrays.asList("全部", "待揽件", "未录价", "已揽件", "已录价", "已取消")));

        // today's range (数据统计's default): 15 orders, 10 on the first page, under one day header
        assertEquals("[今天]", rows(page(list, 0)).get(0));
        // Ten status rows: a page holds ten of today's 15 orders, and the day header is counted by
        // rows but not by statuses.
        assertEquals(10, statuses(page(list, 0)).size());
        assertEquals(Collections.nCopies(6, "待揽件"), statuses(page(list, 1)));
        assertEquals(Collections.nCopies(4, "待录价"), statuses(page(list, 2)));
        assertEquals(8, statuses(page(list, 3)).size());
        assertEquals(Set.of("待录价", "待付款", "已付款", "已拦截"), Set.copyOf(statuses(page(list, 3))));
        assertEquals(Arrays.asList("已付款", "已付款", "待付款"), sorted(statuses(page(list, 4))));
        assertEquals(Collections.nCopies(1, "已取消"), statuses(page(list, 5)));

        // the customer cancels order 1: a swipe to 待揽件 and a tap on 已取消 each reload their tab
        server.setOrderField("201906150000000001", "order_state", 4);
        View pager = list.findViewById(R.id.viewpage);
        // Starts 20 px from the right edge and ends at x = 40, nearly the full width leftwards,
        // which turns the pager to the next tab.
        drag(pager, pager.getWidth() - 20, 300, 60 - pager.getWidth(), 0);
        assertEquals(1, ((ViewPager) pager).getCurrentItem());
        // 待揽件 drops from 6 to 5 once its page has reloaded.
        waitUntil(() -> statuses(page(list, 1)).size() == 5);
        JsonObject sent = server.lastRequest("/api/order/list");
        // The reload sent that tab's state filter and a start_time of local midnight in epoch
        // seconds, the start of today's range.
        assertEquals("WAITELAN", sent.get("order_state").getAsString());
        String start = "" + LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(start, sent.get("start_time").getAsString());

        clickText(list, "已取消");
        assertEquals(5, ((ViewPager) pager).getCurrentItem());
        // 已取消 grows from 1 to 2 with order 1, and its request carries is_cancel 1.
        waitUntil(() -> statuses(page(list, 5)).size() == 2);
        assertTrue(rows(page(list, 5)).contains("已取消 刘先生"));
        assertEquals("1", server.lastRequest("/api/order/list").get("is_cancel").getAsString());
    }

    @Test
    public void aScreenRecreatedByTheSystemKeepsEachTabsFilterAndTodaysRange() {
        LogisticsOrderListActivity list = openAllOrders(true);
        // Lets every pending server answer arrive, so the request recorded last comes from the
        // restored pages.
        waitForAnswers();
        assertEquals(Collections.nCopies(6, "待揽件"), statuses(page(list, 1)));
        assertEquals(Collections.nCopies(1, "已取消"), statuses(page(list, 5)));
        String start = "" + LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        assertEquals(start, server.lastRequest("/api/order/list").get("start_time").getAsString());
    }

    @Test
    public void pullRefreshesPageOneScrollingToTheEndAppendsAndAnEmptyTabReloadsOnTap() throws Exception {
        LogisticsOrderListActivity list = openAllOrders();
        View all = page(list, 0);

        // Dragging up from the bottom of the first page asks for page 2: 11 rows become 16 (header
        // plus all 15 orders), and the new orders join the same day header instead of starting
        // another.
        pull(all, -600);
        waitUntil(() -> rows(all).size() == 16);
        assertEquals("2", server.lastRequest("/api/order/list").get("page").getAsString());
        assertEquals(1, rows(all).stream().filter(r -> r.startsWith("[")).count());

        server.setOrderField("201906150000000015", "order_state", 4);
        // Pulling down from the top reloads from page 1, back to the header plus ten rows, and the
        // order just cancelled on the server now reads 已取消.
        pull(all, 600);
        waitUntil(() -> rows(all).size() == 11 && rows(all).contains("已取消 戚小姐"));
        assertEquals("1", server.lastRequest("/api/order/list").get("page").getAsString());

        // nothing cancelled today any more: 已取消 shows the empty view; once there is, a tap on it reloads
        server.setOrderField("201906150000000012", "order_state", 1);
        server.setOrderField("201906150000000015", "order_state", 1);
        clickText(list, "已取消");
        View empty = page(list, 5).findViewById(R.id.empty_lstv);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        server.setOrderField("201906150000000012", "order_state", 4);
        // A tap on the empty view reloads; with order 12 cancelled again the page lists it and
        // hides the empty view.
        tap(empty);
        waitUntil(() -> statuses(page(list, 5)).equals(Collections.singletonList("已取消")));
        assertEquals(View.GONE, empty.getVisibility());
    }

    // ---- helpers: what the user touches and sees on the order screens

    @SuppressWarnings("unchecked")
    static <T extends View> T first(View view, Predicate<View> match) {
        // Depth-first search that tests a view before its children, in child order; the first view
        // the predicate accepts is returned, or null. The cast is unchecked, so the caller's type
        // must fit the match.
        if (match.test(view)) return (T) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return (T) found;
        }
        return null;
    }

    static Predicate<View> showing(String text) {
        // Matches a TextView whose whole text equals the given string, not one that merely
        // contains it.
        return v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text);
    }

    /** Taps the tile (the parent) of this caption. */
    static void tapTile(Activity activity, String caption) {
        tap((View) first(activity.getWindow().getDecorView(), showing(caption)).getParent());
    }

    /** Tab i's page as the pager shows it (after a re-creation, the fragment the system restored). */
    static View page(Activity list, int i) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so looking up that tag finds whichever fragment the manager holds, including one the
        // system restored; null when the tab has no fragment yet.
        Fragment tab = ((FragmentActivity) list).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpage + ":" + i);
        return tab == null ? null : tab.getView();
    }

    /** The list as shown: "[day]" for a day header, "state receiver" for an order row. */
    static List<String> rows(View page) {
        List<String> out = new ArrayList<>();
        // Runs 50 ms of main-looper work first, so posted layout passes and server answers reach
        // the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView rv = page == null ? null : first(page, v -> v instanceof RecyclerView);
        // Only laid-out children are read, which is why the screen is tall; a list that is not
        // shown, as when the empty view is up, yields nothing.
        for (int i = 0; rv != null && rv.isShown() && i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView day = row.findViewById(R.id.day_tv);
            TextView state = row.findViewById(R.id.status_iv);
            TextView name = row.findViewById(R.id.rec_name_tv);
            // Rows without status_iv use the print-style layout, whose state and receiver sit in
            // the tv_orderPrint_item ids; the interception list depends on this.
            if (state == null) {
                state = row.findViewById(R.id.tv_orderPrint_item_state);
                name = row.findViewById(R.id.tv_orderPrint_item_pName);
            }
            // A header showing 今天 becomes [今天]; an order row becomes its status, a space, then the
            // receiver.
            out.add(day != null ? "[" + day.getText() + "]" : state.getText() + " " + name.getText());
        }
        return out;
    }

    static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list, so order-independent comparisons fit in one
        // expression.
        Collections.sort(list);
        return list;
    }

    static List<String> statuses(View page) {
        // Drops the bracketed day headers and keeps the text before the first space, which is the
        // status.
        return rows(page).stream().filter(r -> !r.startsWith("[")).map(r -> r.split(" ")[0]).collect(Collectors.toList());
    }

    /** The row of this receiver. */
    static View row(View page, String receiver) {
        View v = first(page, showing(receiver));
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * A finger drags the list up at its end (the next page loads) or down from its top (refresh:
     * SwipeRefreshLayout starts it when drawing ends the spinner's move, reported here as drawn).
     */
    private static void pull(View page, int dy) throws Exception {
        RecyclerView rv = first(page, v -> v instanceof RecyclerView);
        // A drag down starts 20 px below the list's top and a drag up starts 20 px above its
        // bottom, so each begins at the edge it pulls from.
        drag(rv, 100, dy > 0 ? 20 : rv.getHeight() - 20, 0, dy);
        // Loading the next page needs only the drag.
        if (dy < 0) return;
        // The refresh starts when the spinner's move ends. That end is reached here by calling
        // View's onAnimationEnd through reflection on the parent's second child, after which the
        // looper idles so the refresh's request is sent.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(((ViewGroup) rv.getParent()).getChildAt(1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View v, float x, float y, int dx, int dy) {
        // All events share one down time; ten moves 10 ms apart step evenly along the path (with
        // dy = −600 the fifth move is 300 px up), and the up lands at the full offset at 110 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // A second of looper time lets the scroll or page change settle and any load it triggers
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}

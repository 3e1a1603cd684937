/*
 * Exercises the customer list reached from the home screen, together with its add and edit form.
 * It checks the form's local checks, the saved record on the fake server and paging through the
 * list. The list is read as joined view texts after forcing a measure and layout, because the
 * RecyclerView binds only the rows that fit the laid-out height. After a save, the form's result
 * is handed back to the list by hand, which is what makes the list reload.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;
import com.google.gson.JsonParser;

import org.junit.Test;

public class CustomerManageActivityTest extends AppTestBase {

    private Activity openCustomers() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        clickText(home, "客户管理");
        Activity customers = next(home);
        waitUntil(() -> shown(customers, 3000).contains("曹先生")); // newest first, 10 a page: ids 12 … 3
        return customers;
    }

    /**
     * Measures and lays out the whole window at 480 px wide and the given height, then joins every
     * visible text with spaces. A height of 3000 fits every loaded row, while 600 leaves the list
     * shorter than its content so it can scroll.
     */
    private static String shown(Activity a, int height) {
        View d = a.getWindow().getDecorView();
        d.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(height, EXACTLY));
        d.layout(0, 0, 480, height);
        return String.join(" ", texts(a));
    }

    private static RecyclerView list(Activity a) {
        ViewGroup swipe = (ViewGroup) ((ViewGroup) a.findViewById(R.id.super_recyclerview)).getChildAt(0);
        for (int i = 0; ; i++) if (swipe.getChildAt(i) instanceof RecyclerView) return (RecyclerView) swipe.getChildAt(i);
    }

    /** Saves the form and hands its result back to the list, as the system does when it closes. */
    private static void save(Activity form, Activity customers, String answer) {
        click(form, R.id.next_btn);
        waitUntil(form::isFinishing);
        assertEquals(answer, toast());
        // The form's own intent and result code are passed back to the list, which is how the list
        // learns that it should reload.
        shadowOf(customers).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
    }

    @Test
    public void theFormNeedsNameLevelAndAFullPhoneThenTheCustomerIsSavedAndListed() {
        Activity customers = openCustomers();
        clickText(customers, "添加");
        Activity form = next(customers);
        assertFalse(form.findViewById(R.id.next_btn).isEnabled());
        type(form, R.id.name_et, "新客户");
        // A 10-digit phone passes the field-filled check but not the phone format check.
        type(form, R.id.phone_et, "1390000999");
        assertFalse(form.findViewById(R.id.next_btn).isEnabled());
        type(form, R.id.level_et, "2");
        assertTrue(form.findViewById(R.id.next_btn).isEnabled());
        // The format check runs on click before any request, so the server never receives
        // customer_edit.
        click(form, R.id.next_btn);
        assertEquals("请输入正确手机号", toast());
        assertNull(server.lastRequest("/api/user/customer_edit"));

        type(form, R.id.phone_et, "13900009999");
        type(form, R.id.address_et, "科苑路1号");
        save(form, customers, "添加成功");
        // The new customer is listed first, just after the page's add label, and level 2 is shown
        // as a level label.
        waitUntil(() -> shown(customers, 3000).contains("添加 新客户 13900009999 科苑路1号 二级客户 曹先生"));
        // The fake server held 12 customers, so the added one is at index 12 and stores the typed
        // name and level 2.
        assertEquals("新客户 2", server.customers().get(12).get("nickname").getAsString() + " " + server.customers().get(12).get("level"));
    }

    @Test
    public void aRowOrItsLevelOpensTheCustomerAndSavingUpdatesIt() {
        Activity customers = openCustomers();
        // Rows are newest first, so row 1 is customer 11 (row 0 is customer 12), and tapping its
        // level link opens the form with that customer as JSON in the Customer extra.
        tap(list(customers).getChildAt(1).findViewById(R.id.manage_tv));
        var byLevel = shadowOf(customers).getNextStartedActivityForResult();
        assertEquals(17, byLevel.requestCode);
        assertEquals(11, JsonParser.parseString(byLevel.intent.getStringExtra("Customer")).getAsJsonObject().get("id").getAsInt());

        tap(list(customers).getChildAt(0));
        // The request code is only peeked here, so next() can still take the same started form.
        assertEquals(17, shadowOf(customers).peekNextStartedActivityForResult().requestCode);
        Activity form = next(customers);
        assertEquals("曹先生 13900001122 1", text(form, R.id.name_et) + " " + text(form, R.id.phone_et) + " " + text(form, R.id.level_et));
        type(form, R.id.name_et, "曹老板");
        type(form, R.id.level_et, "3");
        save(form, customers, "修改成功");
        waitUntil(() -> shown(customers, 3000).contains("曹老板 13900001122 高斯路351号 三级客户"));
        // Editing sends the existing id and adds no record: the count stays 12, and customer 12
        // sits at index 11.
        assertEquals("12", server.lastRequest("/api/user/customer_edit").get("id").getAsString());
        assertEquals(12, server.customers().size());
        assertEquals("曹老板", server.customers().get(11).get("nickname").getAsString());
    }

    @Test
    public void loadMoreAndPullToRefreshPageThroughTheServer() throws Exception {
        Activity customers = openCustomers();
        assertFalse(shown(customers, 3000).contains("黄先生"));
        // Laying out at 600 px makes the list scrollable, and scrolling far past its end triggers
        // the load of page 2, which brings in the older customers.
        shown(customers, 600);
        list(customers).scrollBy(0, 100000);
        waitUntil(() -> shown(customers, 3000).contains("黄先生 13900001112") && shown(customers, 3000).contains("陈小姐"));

        var swipe = (SwipeRefreshLayout) list(customers).getParent();
        // The refresh listener is read by reflection and called directly, which stands in for a
        // finished pull gesture.
        var listener = SwipeRefreshLayout.class.getDeclaredField("mListener"); // what a finished pull calls
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing reloads from page 1 only, so the page-2 customers drop off the list.
        waitUntil(() -> !shown(customers, 3000).contains("黄先生"));
        assertEquals("1", server.lastRequest("/api/user/customers").get("page").getAsString());
    }
}

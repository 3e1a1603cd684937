/*
 * Drives the station application flow from the home tile through step 1, the identity check on
 * step 2 and the carrier account form on step 3. The tests run against the fake server kept by
 * AppTestBase and read the resulting user record to check apply_status, logistics_id and
 * account_config. Robolectric never starts the next screen by itself, so each test takes the
 * recorded intent and builds that activity. It then feeds RESULT_OK back to the earlier screen to
 * check that the earlier screen closes.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class ApplyStepTest extends AppTestBase {


    /** Picks a carrier in the spinner; the selection reaches the screen on the next layout. */
    private static void pick(Activity screen, int position) {
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(position);
        // Idling the main looper for 100 ms runs the posted selection callback, so the carrier
        // block's visibility and the submit state are updated before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean submitEnabled(Activity screen) {
        return screen.findViewById(R.id.next_btn).isEnabled();
    }

    /** The extras step 1 hands on. */
    private static Intent filledIn() {
        // Carries the same three extras that step 1 puts on its intent, so step 2 or step 3 can be
        // launched on its own without going through the earlier screens.
        return new Intent().putExtra("address", "上海市静安区南京西路1号").putExtra("name", "周新人").putExtra("phone", "13800000006");
    }

    @Test
    public void aNewStationAppliesWithYuantongAndWaitsForReview() {
        login("13800000006", "123456");
        Intent homeIntent = new Intent().setClassName("com.evderen.huimei.logistics", MainActivity.class.getName());
        ActivityController<MainActivity> homeCtl = Robolectric.buildActivity(MainActivity.class, homeIntent).setup();
        Activity home = homeCtl.get();
        waitForAnswers(); // the launch's user refresh can't land after the application's
        tapHomeTile(home, "揽件");
        // An account with no application gets this prompt and is sent to step 1 rather than to the
        // pickup screen.
        assertEquals("请完善入驻资料", toast());
        Activity step1 = next(home);
        assertTrue(step1 instanceof ApplyStep1Activity);

        type(step1, R.id.address_et, "上海市静安区南京西路1号");
        type(step1, R.id.name_et, "周新人");
        type(step1, R.id.phone_et, "13800000006");
        click(step1, R.id.next_btn);
        // Step 2 is skipped here: step 3 is built directly from the intent that step 1 recorded,
        // with the extras step 1 filled in.
        Intent toStep3 = nextScreenIntent(step1);
        Activity step3 = Robolectric.buildActivity(ApplyStep3Activity.class, toStep3).setup().get();
        // The Yuantong block is shown before any carrier is picked, and submit stays disabled
        // until both of its fields hold text.
        assertTrue(shown(step3, R.id.yuantong_ll));
        assertFalse(submitEnabled(step3));
        type(step3, R.id.client_et, "K21000777");
        type(step3, R.id.partern_et, "p777");
        click(step3, R.id.next_btn);
        // Submitting is asynchronous, and the screen finishes only after the server has answered.
        waitUntil(step3::isFinishing);

        assertTrue(next(step3) instanceof ApplyUpResultActivity);
        assertEquals(Activity.RESULT_OK, shadowOf(step3).getResultCode());
        JsonObject user = server.user("13800000006");
        // An account the carrier doesn't accept at once leaves the application at status 2 (under
        // review, as the home toast below confirms), with the Yuantong carrier stored as
        // logistics_id "2".
        assertEquals(2, user.get("apply_status").getAsInt());
        assertEquals("2", user.get("logistics_id").getAsString());
        assertEquals("上海市静安区南京西路1号", user.get("logistics_address").getAsString());
        assertTrue(user.get("account_config").getAsString().contains("\"clientID\":\"K21000777\""));
        // Returning RESULT_OK to step 1 with the intent that opened step 3 checks that step 1
        // closes itself when the flow completes.
        shadowOf(step1).receiveResult(toStep3, Activity.RESULT_OK, null);
        assertTrue(step1.isFinishing());

        // Pausing and resuming home makes it reload the logged-in user, so the cached apply_status
        // moves to 2 before the tile is tapped again.
        homeCtl.pause().resume();
        waitUntil(() -> MyApplication.getInstance().getLoginUser().getApply_status() == 2);
        tapHomeTile(home, "揽件");
        assertEquals("入驻申请审核中，请耐心等待", toast());
        // While the application is under review, the tile only shows a toast and opens no screen.
        assertNull(nextScreenIntent(home));
    }

    @Test
    public void aWaybillAccountTheCarrierKnowsIsAcceptedAtOnce() {
        login("13800000006", "123456");
        Activity step3 = launch(ApplyStep3Activity.class, filledIn());
        type(step3, R.id.client_et, "K21000555");
        type(step3, R.id.partern_et, "a5B6c7D8");
        click(step3, R.id.next_btn);
        waitUntil(step3::isFinishing);

        // For this account the server accepts the application outright: apply_status becomes 1 and
        // no result screen is opened, although the screen still returns RESULT_OK.
        assertEquals("入驻成功", toast());
        assertNull(nextScreenIntent(step3));
        assertEquals(Activity.RESULT_OK, shadowOf(step3).getResultCode());
        assertEquals(1, server.user("13800000006").get("apply_status").getAsInt());
    }

    @Test
    public void eachCarrierShowsItsBlockAndEnablesSubmitOnlyWhenItsFieldsAreFilled() {
        login("13800000006", "123456");
        Activity step3 = launch(ApplyStep3Activity.class, filledIn());

        // In the spinner, position 2 is Zhongtong, 3 is Baishi and 1 is the station's own carrier;
        // position 0 is the Yuantong block shown at start.
        pick(step3, 2);
        assertTrue(shown(step3, R.id.zhongtong_ll) && !shown(step3, R.id.yuantong_ll));
        type(step3, R.id.partner__zhongtong_et, "ZT1");
        assertFalse(submitEnabled(step3));
        type(step3, R.id.verify__zhongtong_et, "v1");
        assertTrue(submitEnabled(step3));

        pick(step3, 3);
        assertTrue(shown(step3, R.id.baishi_ll) && !shown(step3, R.id.zhongtong_ll));
        // Switching carriers re-checks submit against the new block's fields, which are still
        // empty, so the button that was enabled for Zhongtong turns off again.
        assertFalse(submitEnabled(step3));
        type(step3, R.id.authUserName_baishi_et, "bs1");
        type(step3, R.id.authPass_baishi_et, "123");
        assertTrue(submitEnabled(step3));

        pick(step3, 1); // 汇美: no field to fill in; the station's own carrier is settled in at once
        assertFalse(shown(step3, R.id.yuantong_ll) || shown(step3, R.id.zhongtong_ll) || shown(step3, R.id.baishi_ll));
        assertTrue(submitEnabled(step3));
        click(step3, R.id.next_btn);
        waitUntil(step3::isFinishing);
        assertEquals("入驻成功", toast());
        // Choosing the station's own carrier stores logistics_id "1" and settles the application
        // without any account fields.
        assertEquals("1", server.user("13800000006").get("logistics_id").getAsString());
    }

    @Test
    public void stepOneNeedsAllThreeFieldsAndAnElevenDigitPhone() {
        login("13800000006", "123456");
        Activity step1 = launch(ApplyStep1Activity.class);
        type(step1, R.id.address_et, "上海市静安区南京西路1号");
        // A 7-digit phone is typed first, and the button stays disabled while the name is still
        // empty.
        type(step1, R.id.phone_et, "1380000");
        assertFalse(step1.findViewById(R.id.next_btn).isEnabled());
        type(step1, R.id.name_et, "周新人");
        // With all three fields filled, the button is enabled, and the phone length is checked
        // only when it is clicked.
        click(step1, R.id.next_btn);

        assertEquals("请填写正确的联系电话", toast());
        // The short phone stops the flow on the toast, and step 1 opens no next screen.
        assertNull(nextScreenIntent(step1));
    }

    @Test
    public void aRejectedApplicationIsSentBackToStepOne() {
        // The fake server holds this account with a rejected application, so the tile shows the
        // failure toast and restarts the flow at step 1.
        login("13800000004", "123456");
        Activity home = launch(MainActivity.class);
        tapHomeTile(home, "揽件");
        assertEquals("入驻申请失败，请重新申请", toast());
        assertTrue(next(home) instanceof ApplyStep1Activity);
    }

    @Test
    public void stepTwoGoesOnToStepThreeOnceTheServerConfirmsBothChecks() {
        login("13800000006", "123456");
        Activity step2 = launch(ApplyStep2Activity.class, filledIn());
        clickText(step2, "下一步");
        // Step 2 asks the server for its checks, and the refusal comes back asynchronously as a
        // toast.
        waitUntil(() -> toast() != null);
        assertEquals("请先完成身份证校验", toast());
        assertNull(nextScreenIntent(step2));

        // Once idcard_check is set on the server record, the same tap passes and step 2 forwards
        // all three extras it received to step 3.
        server.setUserField("13800000006", "idcard_check", 1);
        clickText(step2, "下一步");
        waitUntil(() -> shadowOf(step2).peekNextStartedActivity() != null);
        Intent toStep3 = nextScreenIntent(step2);
        assertEquals(ApplyStep3Activity.class.getName(), toStep3.getComponent().getClassName());
        assertEquals("上海市静安区南京西路1号", toStep3.getStringExtra("address"));
        assertEquals("周新人", toStep3.getStringExtra("name"));
        assertEquals("13800000006", toStep3.getStringExtra("phone"));
        // Step 2 also finishes itself when step 3 reports RESULT_OK.
        shadowOf(step2).receiveResult(toStep3, Activity.RESULT_OK, null);
        assertTrue(step2.isFinishing());
    }
}

/*
 * Logs in through the chooser and checks that the push service's device id is sent with the login
 * and stored on the server's user record.
 */
package com.evderen.huimei.logistics.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.R;

import org.junit.Test;

public class LoginPushIdTest extends AppTestBase {

    @Test
    public void loginSendsThePushDeviceIdAndTheServerKeepsIt() {
        Activity chooser = launch(LoginRegisterActivity.class);
        clickText(chooser, "登录");
        Activity login = next(chooser);
        type(login, R.id.phone_edtv, "13800000002");
        type(login, R.id.psw_edtx, "123456");
        click(login, R.id.ok_btn);
        // Once the next screen's intent exists, the login answer, and the push_id saved with it,
        // has already arrived.
        waitUntil(() -> nextScreenIntent(login) != null);

        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        // A non-empty id keeps the equality from passing on two empty values.
        assertTrue(deviceId.length() > 0);
        assertEquals(deviceId, server.user("13800000002").get("push_id").getAsString());
    }
}

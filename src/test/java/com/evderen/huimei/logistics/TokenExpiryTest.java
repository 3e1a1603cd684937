package com.evderen.huimei.logistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.evderen.huimei.logistics.activity.user.LoginRegisterActivity;

import org.junit.Test;

public class TokenExpiryTest extends AppTestBase {

    @Test
    public void anExpiredTokenLogsOutAndOpensTheLoginChooser() {
        server.expireToken(login("13800000001", "123456").getToken());

        Activity home = launch(MainActivity.class);
        waitUntil(() -> MyApplication.getInstance().getLoginUser() == null);

        Intent opened = nextScreenIntent(home);
        assertEquals(LoginRegisterActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(MyApplication.getInstance().getLoginUser());
    }
}

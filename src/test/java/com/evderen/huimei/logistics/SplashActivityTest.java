package com.evderen.huimei.logistics;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evderen.huimei.logistics.activity.user.LoginRegisterActivity;
import com.evderen.huimei.logistics.utils.AppUtils;

import org.junit.Test;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void launcherOpensTheLoginChooserWhenNobodyIsLoggedIn() {
        assertTrue(next(launch(SplashActivity.class)) instanceof LoginRegisterActivity);
    }

    @Test
    public void launcherOpensHomeForTheSavedUser() {
        login("13800000001", "123456");
        assertTrue(next(launch(SplashActivity.class)) instanceof MainActivity);
    }

    @Test
    public void aScreenStartedAfterTheProcessWasKilledClosesAndGoesThroughTheLauncher() {
        AppUtils.getInstance().setAppStatus(-1);
        Activity restored = launch(AboutActivity.class);
        assertTrue(restored.isFinishing());
        assertTrue(next(next(restored)) instanceof LoginRegisterActivity);
    }
}

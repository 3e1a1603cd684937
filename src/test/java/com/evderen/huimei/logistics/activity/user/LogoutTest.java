/*
 * Logs in, opens 个人中心 from home and taps 退出登录. It then checks that the user is dropped, both
 * screens close and the chooser opens, and that a fresh splash screen routes to the chooser rather
 * than home.
 */
package com.evderen.huimei.logistics.activity.user;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.SplashActivity;

import org.junit.Test;

public class LogoutTest extends AppTestBase {


    @Test
    public void logoutForgetsTheUserClosesHomeAndMineAndOpensTheChooser() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        waitForAnswers(); // home's user refresh can't bring the user back after the logout
        tapHomeTile(home, "个人中心");
        Activity mine = next(home);

        clickText(mine, "退出登录");

        assertNull(MyApplication.getInstance().getLoginUser());
        assertTrue(next(mine) instanceof LoginRegisterActivity);
        assertTrue(mine.isFinishing());
        assertTrue(home.isFinishing());
        // A fresh splash screen landing on the chooser shows the logged-out state also holds for
        // the next app start.
        assertTrue(next(launch(SplashActivity.class)) instanceof LoginRegisterActivity);
    }
}

package com.evderen.huimei.logistics.activity.user;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.SplashActivity;
import com.evderen.huimei.logistics.model.Subject;

import org.junit.Test;

public class LogoutTest extends AppTestBase {

    /** Taps the home grid's tile with this name. */
    private static void tapTile(Activity home, String name) {
        GridView grid = home.findViewById(R.id.main_subject);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Subject) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void logoutForgetsTheUserClosesHomeAndMineAndOpensTheChooser() {
        login("13800000001", "123456");
        Activity home = launch(MainActivity.class);
        tapTile(home, "个人中心");
        Activity mine = next(home);

        clickText(mine, "退出登录");

        assertNull(MyApplication.getInstance().getLoginUser());
        assertTrue(next(mine) instanceof LoginRegisterActivity);
        assertTrue(mine.isFinishing());
        assertTrue(home.isFinishing());
        assertTrue(next(launch(SplashActivity.class)) instanceof LoginRegisterActivity);
    }
}

/*
 * Logs in, opens the about page from the user's own page, and checks that its visible texts
 * include the app name and the version line.
 */
package com.evderen.huimei.logistics;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evderen.huimei.logistics.activity.user.MineActivity;

import org.junit.Test;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void aboutFromMyPageShowsTheAppNameAndVersion() {
        login("13800000001", "123456");
        Activity mine = launch(MineActivity.class);
        clickText(mine, "关于");
        Activity about = next(mine);

        assertTrue(about instanceof AboutActivity);
        // The failure message lists every visible text on the screen.
        assertTrue(texts(about).toString(), texts(about).contains("汇美物流"));
        assertTrue(texts(about).toString(), texts(about).contains("版本 1.0"));
    }
}

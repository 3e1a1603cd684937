package com.evderen.huimei.logistics.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.evderen.huimei.logistics.AppTestBase;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.user.LoginRegisterActivity;

import org.junit.Test;

public class SPCommonWebActivityTest extends AppTestBase {

    private String loadedUrl(Activity web) {
        return shadowOf(((SPCommonWebActivity) web).getWebView()).getLastLoadedUrl();
    }

    @Test
    public void theProtocolLinksOpenTheirPagesAndBackClosesThem() {
        Activity chooser = launch(LoginRegisterActivity.class);
        clickText(chooser, "登录");
        Activity login = next(chooser);
        click(login, R.id.protocol_tv);
        Activity web = next(login);
        assertEquals("https://mobile.company.example/index.php?s=/Mobile/Article/detail/article_id/20/del_title/1", loadedUrl(web));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());

        clickText(chooser, "注册");
        Activity register = next(chooser);
        click(register, R.id.protocol_ll);
        web = next(register);
        assertEquals("https://admin.company.example/index.php/Home/Article/detail/article_id/35", loadedUrl(web));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }
}

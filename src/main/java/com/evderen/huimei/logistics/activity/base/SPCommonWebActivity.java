/*
 * Shows a web page whose URL arrives in the intent under KEY_WEB_URL. The back key walks the
 * page's history before closing, and an exit method is exposed to page script.
 */
package com.evderen.huimei.logistics.activity.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.common.SPMobileConstants;
import com.evderen.huimei.logistics.widget.ProgressWebView;

public class SPCommonWebActivity extends BaseActivity {
    private ProgressWebView mWebView;
    private String mWebUrl;
    private boolean isContactStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, which may finish the activity when the app must
        // restart.
        mWebUrl = getIntent().getStringExtra(SPMobileConstants.KEY_WEB_URL);
        isContactStore = getIntent().getBooleanExtra("isContactStore", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_main);
        initSubViews();
    }

    public void onBack(View view) {
        finish();
    }

    public void initSubViews() {
        mWebView = (ProgressWebView) findViewById(R.id.webView);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.loadUrl(mWebUrl);
    }

    /**
     * Marked for the JavaScript bridge, so page script can close this screen.
     */
    @JavascriptInterface
    public void exit() {
        finish();
    }

    /**
     * 设置webview点击返回键后逻辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history while there is any, and on the first page it finishes the
        // activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if (mWebView.canGoBack()){
                mWebView.goBack();
                return true;
            }else {
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // removeHanlder is called only when the view was created.
        if (mWebView != null) {
            mWebView.removeHanlder();
        }
    }
}

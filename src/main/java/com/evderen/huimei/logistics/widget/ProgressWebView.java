/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from WebChromeClient
 * progress and from the WebViewClient page-start and page-finish callbacks. The bar is moved with
 * every scroll. Hiding goes through one Runnable posted with a short delay on a main-looper
 * Handler. Each progress report below 100 and each page start cancels that pending hide, so the
 * bar disappears only once loading has stayed complete for HIDE_DELAY milliseconds.
 */
package com.evderen.huimei.logistics.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top edge. Links open inside the view; the bar is
 * hidden shortly after a page has loaded. Call removeHanlder() when the screen goes away.
 */
public class ProgressWebView extends WebView {

    /**
     * Milliseconds the bar stays full before it hides.
     */
    private static final long HIDE_DELAY = 300;

    private ProgressBar progressBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideProgress = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.GONE);
        }
    };

    public ProgressWebView(Context context) {
        super(context);
        initView(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 3 dp in pixels, at least 1: density 0.75 gives int 2.25 = 2, and a density below one
        // third would give 0, which is raised to 1.
        int height = Math.max(1, (int) (3 * context.getResources().getDisplayMetrics().density));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // WebView is an AbsoluteLayout, so the bar takes AbsoluteLayout params; x and y start at 0
        // and onScrollChanged updates them.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        progressBar.setVisibility(View.GONE);
        addView(progressBar);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progressBar.setProgress(100);
                    // Removing before posting restarts the delay, so repeated reports of 100 leave
                    // only one pending hide.
                    handler.removeCallbacks(hideProgress);
                    handler.postDelayed(hideProgress, HIDE_DELAY);
                } else {
                    // A new load after reaching 100 cancels the pending hide so that the bar does
                    // not vanish mid-load.
                    handler.removeCallbacks(hideProgress);
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    // Returning false lets the WebView handle a null URL itself; returning true
                    // below means the WebView does not load the URL on its own.
                    return false;
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Web links stay in this view.
                    view.loadUrl(url);
                    return true;
                }
                // tel:, mailto: and other schemes go to the app that handles them.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The view's context may not be an activity; NEW_TASK lets startActivity work
                    // from any context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // nothing can open it: stay on the current page
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                handler.removeCallbacks(hideProgress);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setProgress(100);
                // onProgressChanged may also report 100; both paths remove the pending hide first,
                // so only one hide is ever pending.
                handler.removeCallbacks(hideProgress);
                handler.postDelayed(hideProgress, HIDE_DELAY);
                super.onPageFinished(view, url);
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children of a WebView scroll with the page: keep the bar pinned to the visible top.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Drops the pending hide of the progress bar (and anything else queued on this view's handler).
     */
    public void removeHanlder() {
        // Removes only messages for this view's own handler, even though it shares the main
        // looper. A pending hideProgress would otherwise run after the screen is gone and keep
        // holding the view until then.
        handler.removeCallbacksAndMessages(null);
    }
}

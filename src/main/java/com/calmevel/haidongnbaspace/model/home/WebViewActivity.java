/*
 * Loads an address from the intent into a WebView with JavaScript on, under a toolbar whose close
 * icon finishes the screen. The page-finished signal does not touch the view directly: the
 * WebViewClient posts it on the app's EventBus, and loadSubscription reacts to it. That
 * subscription is registered before loading starts and unregistered in onDestroy.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.controller.BaseActivity;
import com.calmevel.haidongnbaspace.utils.Constants;
import com.calmevel.haidongnbaspace.utils.StringUtils;
import com.calmevel.haidongnbaspace.utils.eventbus.EventBus;
import com.calmevel.haidongnbaspace.utils.eventbus.Subscription;
import com.calmevel.haidongnbaspace.views.MyToolbar;

/**
 * The in-app browser for Constants.INTENT_WEB_URL, titled by INTENT_TOOLBAR_TITLE or the address.
 * A finished page posts WebViewLoadEvent, which hides the progress bar.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * The progress indicator stays visible until the first finished page arrives through the bus.
     */
    private View progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String url = getIntent().getStringExtra(Constants.INTENT_WEB_URL);
        String title = getIntent().getStringExtra(Constants.INTENT_TOOLBAR_TITLE);
        MyToolbar toolbar = (MyToolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A null or empty title falls back to the raw address.
        toolbar.setTitle(StringUtils.isEmpty(title) ? url : title);
        progress = findViewById(R.id.web_progress);
        // Registered before loadUrl, so the first finished-page event cannot be posted before
        // anyone listens.
        EventBus.getDefault().register(loadSubscription);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This fires for every finished page, including later navigations; hiding the
                // already hidden view again changes nothing.
                EventBus.getDefault().post(new WebViewLoadEvent());
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, WebViewLoadEvents no longer reach this activity's progress view.
        EventBus.getDefault().unregister(loadSubscription);
    }

    /**
     * A field initializer, so it exists before onCreate registers it, and the same instance is
     * later unregistered.
     */
    private Subscription<WebViewLoadEvent> loadSubscription = new Subscription<WebViewLoadEvent>() {
        @Override
        public void handleMessage(WebViewLoadEvent event) {
            progress.setVisibility(View.GONE);
        }
    };
}

/*
 * A WebView subclass that turns JavaScript on when it is built and sends its events to a single
 * IPageClient. setPageClient stores the client and installs a WebViewClient and a WebChromeClient.
 * Each of their overrides passes the event on unchanged, and the results of url overriding and
 * request interception come straight from the client. Until setPageClient runs, the view keeps its
 * default clients.
 */
package com.sohu.kuaizhan.web_core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class KZWebView extends WebView {
    /**
     * Must be non-null once setPageClient has run, because every forwarding override calls it with
     * no check; the anonymous clients read this field at the moment each event arrives.
     */
    private IPageClient mPageClient;

    public KZWebView(Context context) {
        super(context);
        init();
    }

    public KZWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this after super, so a view built in code and a view inflated from
     * XML both start with JavaScript enabled.
     */
    private void init() {
        // The site's pages and the bundled JS SDK need JavaScript.
        getSettings().setJavaScriptEnabled(true);
    }

    public IPageClient getPageClient() {
        return mPageClient;
    }

    public void setPageClient(IPageClient pageClient) {
        mPageClient = pageClient;
        // Each call installs new client objects and replaces any WebViewClient or WebChromeClient
        // that other code set earlier.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true tells the WebView that the client has handled the url and the
                // view must not load it itself.
                return mPageClient.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                mPageClient.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                mPageClient.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                mPageClient.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
                // A non-null response is served instead of the network fetch; null lets the
                // WebView load the resource as usual.
                return mPageClient.handleResourceRequest(webView, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                return mPageClient.handleResourceRequest(webView, url);
            }
        });
        // Progress and title events come only through the chrome client, so a second client is
        // installed to reach those two methods.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                mPageClient.onProgressChanged(webView, progress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                mPageClient.onReceivedTitle(webView, title);
            }
        });
    }
}

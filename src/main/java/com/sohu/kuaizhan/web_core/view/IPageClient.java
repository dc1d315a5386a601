/*
 * Defines the callbacks a page client supplies to KZWebView, which forwards its view-client and
 * chrome-client events here one for one, return values included.
 */
package com.sohu.kuaizhan.web_core.view;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public interface IPageClient {

    boolean shouldOverrideUrlLoading(WebView webView, String url);

    void onPageStarted(WebView webView, String url, Bitmap bitmap);

    void onReceivedTitle(WebView webView, String title);

    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);

    void onProgressChanged(WebView webView, int progress);

    /**
     * KZWebView sends both shouldInterceptRequest overloads here, one to each of these methods, so
     * a client should answer the request-object form and the url-only form the same way.
     */
    WebResourceResponse handleResourceRequest(WebView webView, WebResourceRequest webResourceRequest);

    WebResourceResponse handleResourceRequest(WebView webView, String url);
}

// Stand-in for the web engine's cookie manager, over Android's own.
package com.tencent.smtt.sdk;

public class CookieManager {

    private static CookieManager sInstance;

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new CookieManager();
        }
        return sInstance;
    }

    /**
     * Uses Android's system cookie store; the web engine's own manager keeps a separate store once
     * its core is loaded.
     */
    public String getCookie(String url) {
        return android.webkit.CookieManager.getInstance().getCookie(url);
    }

    public void setCookie(String url, String value) {
        android.webkit.CookieManager.getInstance().setCookie(url, value);
    }
}

/*
 * Keeps the signed-in session in three places at once: the shared ApplicationProxy cookie, the web
 * view's cookie store for the home url, and the "access_token" preference that KZApplication reads
 * back on the next start. logIn takes the token out of a Set-Cookie value and writes all three.
 * logOut clears all three and also removes the stored user id and mobile entries.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.tencent.smtt.sdk.CookieManager;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

public class AccountUtils {
    public static final String SESSION_NAME = "KZ_SESSION";

    // setCookie is the server's Set-Cookie header: "KZ_SESSION=<token>; Path=/".
    public static void logIn(String setCookie, Object unused) {
        String token = getSessionToken(setCookie);
        // A header with no non-empty KZ_SESSION value leaves all stored session state untouched.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        KZApplication application = KZApplication.getInstance();
        ApplicationProxy.getInstance().mCookie = SESSION_NAME + "=" + token;
        // The cookie store receives the whole header, attributes included, while the proxy
        // receives only the name=value pair.
        CookieManager.getInstance().setCookie(application.mHomeUrl, setCookie);
        SharedPreferencesUtils.putString(application, "access_token", token);
    }

    public static void logOut() {
        KZApplication application = KZApplication.getInstance();
        ApplicationProxy.getInstance().mCookie = null;
        // No past Expires: the host's cookie store drops such a cookie without replacing the kept one.
        CookieManager.getInstance().setCookie(application.mHomeUrl, SESSION_NAME + "=; Max-Age=0; Path=/");
        Context context = application;
        SharedPreferencesUtils.remove(context, "access_token");
        SharedPreferencesUtils.remove(context, "user_id");
        SharedPreferencesUtils.remove(context, "key_live_user_mobile");
    }

    /**
     * Example: "a=1; KZ_SESSION=xyz; Path=/" splits into three parts, and the second, once
     * trimmed, yields "xyz". The first match wins. "KZ_SESSION=" with nothing after it returns "",
     * which logIn treats as no token.
     */
    private static String getSessionToken(String setCookie) {
        if (TextUtils.isEmpty(setCookie)) {
            return null;
        }
        for (String part : setCookie.split(";")) {
            String pair = part.trim();
            if (pair.startsWith(SESSION_NAME + "=")) {
                return pair.substring(SESSION_NAME.length() + 1);
            }
        }
        return null;
    }
}

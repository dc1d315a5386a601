/*
 * Classifies urls by where they sit on the configured home site. Each public test first gets the
 * site path and then checks a fixed prefix or an exact value. Any empty url, any url on another
 * host or port, and any url whose scheme is neither http nor https tests false in all of them.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;

import lib.kuaizhan.sohu.com.baselib.util.StringUtils;

public class UrlUtils {

    public static boolean isLogin(String url) {
        String path = getSitePath(url);
        return path != null && path.startsWith("/account/login");
    }

    public static boolean isLogout(String url) {
        String path = getSitePath(url);
        return path != null && path.startsWith("/account/logout");
    }

    public static boolean isClubApi(String url) {
        String path = getSitePath(url);
        return path != null && path.startsWith("/club/apiv1/");
    }

    public static boolean isClub(String url) {
        String path = getSitePath(url);
        // Matches "/club" and anything under "/club/", but not "/clubs".
        return path != null && (path.equals("/club") || path.startsWith("/club/"));
    }

    public static boolean isMainUrl(String url) {
        String path = getSitePath(url);
        // Only the site root, with or without a trailing slash, counts; getPath excludes the
        // query, so "/?a=1" still matches.
        return path != null && (path.equals("") || path.equals("/"));
    }

    // The path of a url on the home url's host and port (http and https alike), else null.
    private static String getSitePath(String url) {
        String homeUrl = KZApplication.getInstance().mHomeUrl;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(homeUrl)) {
            return null;
        }
        Uri uri = Uri.parse(StringUtils.transformHttpsToHttp(url));
        Uri home = Uri.parse(StringUtils.transformHttpsToHttp(homeUrl));
        // Example: an https home url without a port and an http url with port 80 both resolve to
        // port 80 and match. An https url written with port 443 gives 443 and does not match.
        if (!"http".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
                || !uri.getHost().equalsIgnoreCase(home.getHost())
                || getPort(uri) != getPort(home)) {
            return null;
        }
        String path = uri.getPath();
        // A null path becomes "", which isMainUrl treats as the site root.
        return path == null ? "" : path;
    }

    private static int getPort(Uri uri) {
        return uri.getPort() == -1 ? 80 : uri.getPort();
    }
}

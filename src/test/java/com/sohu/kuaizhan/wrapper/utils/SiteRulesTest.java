/*
 * Checks the app shell's rules against a local stub site: which urls count as the home page, a
 * club page, the club API, login and logout; how ResultCallback routes the outcome of a Retrofit
 * call; and how AccountUtils keeps and clears the session cookie. setUp calls TestSite.pointApp
 * before every test and keeps the returned server and its url, from which the tests build their
 * addresses. The Recorder inner class notes which callback method ran, so a test can wait for the
 * background call and then compare the branch and its value.
 */
package com.sohu.kuaizhan.wrapper.utils;

import com.google.gson.JsonParser;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.live.service.api.LiveApi;
import retrofit2.Response;
import sitestub.SiteServer;
import testsupport.TestSite;

import static org.junit.Assert.*;
import static testsupport.TestSite.waitFor;

/** The rules the shell rests on: url classification, callback dispatch, the kept session. */
@RunWith(RobolectricTestRunner.class)
public class SiteRulesTest {
    /**
     * Stub server from setUp; the callback test reads a stream's stored scene name from it.
     */
    private SiteServer mServer;
    /**
     * Base url of the stub; tests append paths that start with a slash to it.
     */
    private String mHome;

    @Before
    public void setUp() throws IOException {
        // Runs before every test, so each test works against the server that pointApp returns.
        mServer = TestSite.pointApp();
        mHome = mServer.url();
    }

    @Test
    public void urlUtilsClassifiesOnlyTheSitesOwnUrls() {
        // The same host under https, to show that the scheme does not change the result.
        String https = mHome.replace("http://", "https://");
        assertTrue(UrlUtils.isMainUrl(mHome));
        assertTrue(UrlUtils.isMainUrl(https + "/"));
        assertFalse(UrlUtils.isMainUrl(mHome + "/page/1"));
        assertFalse(UrlUtils.isMainUrl("http://example.com/"));
        assertFalse(UrlUtils.isMainUrl("http://127.0.0.1:1/"));
        // isClub accepts "/club" and paths below it, but not "/clubs", which only shares its first
        // letters, and not a club path on another host.
        assertTrue(UrlUtils.isClub(mHome + "/club"));
        assertTrue(UrlUtils.isClub(https + "/club/5"));
        assertFalse(UrlUtils.isClub(mHome + "/clubs/5"));
        assertFalse(UrlUtils.isClub("https://example.com/club/5"));
        // isClubApi is narrower: "/club/apiv1/..." passes, while an ordinary club page does not.
        assertTrue(UrlUtils.isClubApi(mHome + "/club/apiv1/me"));
        assertFalse(UrlUtils.isClubApi(mHome + "/club/5"));
        // Login matches the site's login path even with more segments and a query; the same path
        // on another host fails, and logout is not treated as login.
        assertTrue(UrlUtils.isLogin(mHome + "/account/login/confirm?ticket=t"));
        assertFalse(UrlUtils.isLogin("http://example.com/account/login?user=u1001"));
        assertFalse(UrlUtils.isLogin(mHome + "/account/logout"));
        assertTrue(UrlUtils.isLogout(https + "/account/logout?redirect=%2F"));
    }

    /**
     * Drives each branch of ResultCallback through real calls to the stub: a 200 with a body goes
     * to onSuccess, a 404 goes to onResponseFailure with its code, an empty 200 still counts as
     * success with null, and a server that is down goes to onRequestFailure.
     */
    @Test
    public void resultCallbackDispatchesSuccessHttpErrorAndRequestFailure() throws Exception {
        // The login reply is a Set-Cookie value; the token runs from after "KZ_SESSION=" up to the
        // first semicolon, so "KZ_SESSION=abc; Path=/" gives "abc".
        String setCookie = TestSite.http("/account/login?user=u1002", null);
        String token = setCookie.substring("KZ_SESSION=".length(), setCookie.indexOf(';'));
        Recorder<UserInfo> user = new Recorder<>();
        SiteApi.getInstance().getUserId(token).enqueue(user);
        assertEquals("u1002", ((UserInfo) user.await("success")).userDetail.userId);
        Recorder<UserOtherInfo> unknown = new Recorder<>();
        // The stub does not know u9999, so it answers 404 and await returns the status code
        // instead of a body.
        SiteApi.getInstance().getUserExtraInfo("u9999").enqueue(unknown);
        assertEquals(404, unknown.await("response"));

        String stream = JsonParser.parseString(TestSite.http("/live/store/stream/create",
                "siteId=6067339015&liveType=scene")).getAsJsonObject().get("streamName").getAsString();
        Recorder<Void> empty = new Recorder<>();
        // setSceneConfig has no body (Void), so success passes null; the server-side check shows
        // that the title reached the stored stream.
        LiveApi.getInstance().getLiveService().setSceneConfig("6067339015", stream, "标题", "介绍").enqueue(empty);
        assertNull(empty.await("success"));
        assertEquals("标题", mServer.stream(stream).sceneName);

        Recorder<UserInfo> down = new Recorder<>();
        // whileDown runs the block while the stub is unreachable, so the call fails before any
        // HTTP response arrives.
        TestSite.whileDown(() -> {
            SiteApi.getInstance().getUserId(token).enqueue(down);
            return down.await("request");
        });
        // For a request failure, mValue holds the Throwable that was passed to onRequestFailure.
        assertTrue(down.mValue instanceof IOException);
    }

    /**
     * logIn keeps only a KZ_SESSION cookie. It stores "name=value" in ApplicationProxy, the value
     * as access_token, and the cookie in the web cookie jar. applyConfig rebuilds the in-memory
     * cookie from the stored token. logOut clears the token, the user id and the mobile, so a
     * later applyConfig restores nothing.
     */
    @Test
    public void accountUtilsKeepsAndClearsTheSession() {
        KZApplication app = KZApplication.getInstance();
        // Both rejected inputs come first, so the assertions show that neither left anything
        // behind.
        AccountUtils.logIn(null, null);
        AccountUtils.logIn("OTHER=x; Path=/", null);
        assertNull(ApplicationProxy.getInstance().mCookie);
        assertNull(SharedPreferencesUtils.getString(app, "access_token", null));

        AccountUtils.logIn("KZ_SESSION=t1; Path=/", null);
        assertEquals("KZ_SESSION=t1", ApplicationProxy.getInstance().mCookie);
        assertEquals("t1", SharedPreferencesUtils.getString(app, "access_token", null));
        // A subpage sees the cookie, so it is set for the whole site host.
        assertTrue(CookieManager.getInstance().getCookie(mHome + "/page/1").contains("KZ_SESSION=t1"));
        // Clearing the in-memory copy and then calling applyConfig shows that the session comes
        // back from preferences, as it would after a restart.
        ApplicationProxy.getInstance().mCookie = null;
        app.applyConfig();
        assertEquals("KZ_SESSION=t1", ApplicationProxy.getInstance().mCookie);

        // Values that logOut must remove along with the token.
        SharedPreferencesUtils.putString(app, "user_id", "u1001");
        SharedPreferencesUtils.putString(app, "key_live_user_mobile", "13800001234");
        AccountUtils.logOut();
        assertNull(ApplicationProxy.getInstance().mCookie);
        for (String key : new String[] {"access_token", "user_id", "key_live_user_mobile"}) {
            assertNull(key, SharedPreferencesUtils.getString(app, key, null));
        }
        String cookie = CookieManager.getInstance().getCookie(mHome);
        // Once the jar is empty it may return null, so either null or a string without the token
        // passes.
        assertTrue(cookie, cookie == null || !cookie.contains("t1"));
        app.applyConfig();
        assertNull(ApplicationProxy.getInstance().mCookie);
    }

    /** Records which ResultCallback method ran, with its value. */
    private static class Recorder<T> extends ResultCallback<T> {
        /**
         * Name of the callback that ran; it stays null until then, and await polls it.
         */
        String mWhat;
        /**
         * Value the callback received: the data, the HTTP status code, or the Throwable.
         */
        Object mValue;

        /**
         * Waits until any callback has run, fails if it is not the expected one, and returns the
         * recorded value.
         */
        Object await(String expected) throws Exception {
            waitFor(() -> mWhat != null);
            assertEquals(expected, mWhat);
            return mValue;
        }

        @Override
        protected void onSuccess(T data) {
            mWhat = "success";
            mValue = data;
        }

        @Override
        protected void onResponseFailure(Response<T> response) {
            mWhat = "response";
            mValue = response.code();
        }

        @Override
        protected void onRequestFailure(Throwable t) {
            mWhat = "request";
            mValue = t;
        }
    }
}

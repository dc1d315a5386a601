/*
 * Robolectric tests that drive the shell's activities through their web view's installed clients.
 * They call shouldOverrideUrlLoading, the page callbacks and the progress callbacks directly
 * instead of loading real pages. setUp points the app at a fresh stub site server. Each test then
 * checks the effects: which activity starts with which url extra, what the web view loaded last,
 * what is in shared preferences and the cookie, and what the stub server records about sessions
 * and streams. The helpers at the bottom wrap the shadow lookups, so each assertion reads as one
 * call.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.google.gson.JsonParser;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.web_core.view.KZWebView;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.utils.AccountUtils;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.live.LiveEnterActivity;
import lib.kuaizhan.sohu.com.livemodule.live.LivePlayActivity;
import sitestub.SiteServer;
import testsupport.TestSite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSite.nextStarted;
import static testsupport.TestSite.waitFor;

/** The shell's activities, their web view's installed clients, the page client and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BasePageClientTest {
    /**
     * Site id sent in the form bodies to the stub's live endpoints.
     */
    private static final String SITE = "6067339015";
    private SiteServer mServer;
    private String mHome;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test gets its own server and its own mHome.
        mServer = TestSite.pointApp();
        mHome = mServer.url();
    }

    @Test
    public void startLoadsHomeAndHidesPlaceHolder() {
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        KZWebView web = web(main);
        assertEquals(mHome, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getPageClient() instanceof MainPageClient);
        View holder = main.findViewById(R.id.place_holder);
        // Progress 25 leaves the placeholder up, and 26 hides it within a second, so the cut-off
        // lies between the two values.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 25);
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, holder.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 26);
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, holder.getVisibility());

        // This second activity never gets a progress call. Its placeholder is still up at 4.9 s
        // and gone by 5.9 s, which pins a fallback timeout inside that window.
        View idleHolder = Robolectric.buildActivity(BaseMainActivity.class).setup().get()
                .findViewById(R.id.place_holder);
        idle(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, idleHolder.getVisibility());
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, idleHolder.getVisibility());
    }

    @Test
    public void routesTargetsToActivitiesAndLinksInPlace() throws Exception {
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        // Only the logout URL's redirect parameter matters here. A /club/7 path starts
        // ClubActivity and /page/3 starts OtherActivity, each with mHome plus the path as the url
        // extra.
        String logout = mHome + "/account/logout?redirect=";
        assertTrue(override(main, logout + enc("/club/7")));
        assertStarted(ClubActivity.class, mHome + "/club/7", nextStarted(main));
        assertTrue(override(main, logout + enc("/page/3")));
        Intent toOther = nextStarted(main);
        assertStarted(OtherActivity.class, mHome + "/page/3", toOther);
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class, toOther).setup().get();
        assertEquals(mHome + "/page/3", loaded(other));
        // On a secondary screen, a redirect to / starts the main activity instead of loading in
        // place.
        assertTrue(override(other, logout + enc("/")));
        assertStarted(BaseMainActivity.class, mHome + "/", nextStarted(other));

        // A same-site link that matches no route loads in the current web view and is reported as
        // handled.
        String jump = mHome + "/page/jump-to?target=1";
        assertTrue(override(main, jump));
        assertEquals(jump, loaded(main));
        // An external http link is not handled until isExternalLink is set and the config is
        // applied; after that it loads in place.
        assertFalse(override(main, "http://example.com/a"));
        ConfigManager.getInstance().mConfig.isExternalLink = true;
        KZApplication.getInstance().applyConfig();
        assertTrue(override(main, "http://example.com/a"));
        assertEquals("http://example.com/a", loaded(main));

        // A market link is taken only when some activity resolves it. After the ResolveInfo is
        // registered, the second attempt starts an ACTION_VIEW intent with the same data.
        String market = "market://details?id=x";
        assertFalse(override(main, market));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.market";
        info.activityInfo.name = "com.example.market.Details";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(market)), info);
        assertTrue(override(main, market));
        assertEquals(Uri.parse(market), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void loginKeepsSessionFromEitherHopAndRoutesTarget() throws Exception {
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        // The user parameter names the account. The new token lands in the access_token preference
        // and in the cookie as KZ_SESSION plus the token, and the redirect still routes to
        // ClubActivity.
        assertTrue(override(main, mHome + "/account/login?user=u1001&redirect=" + enc("/club/1")));
        assertStarted(ClubActivity.class, mHome + "/club/1", nextStarted(main));
        String first = pref("access_token");
        assertEquals("u1001", mServer.sessionUser(first));
        assertEquals("KZ_SESSION=" + first, ApplicationProxy.getInstance().mCookie);

        // Here the redirect target loads only after the login completes, so waitFor polls until
        // mHome plus "/" is the last loaded URL. The new token then replaces the old one in both
        // the preference and the cookie.
        assertTrue(override(main, mHome + "/account/login?user=u1002&hop=2&redirect=" + enc("/")));
        waitFor(() -> (mHome + "/").equals(loaded(main)));
        String second = pref("access_token");
        assertNotEquals(first, second);
        assertEquals("u1002", mServer.sessionUser(second));
        assertEquals("KZ_SESSION=" + second, ApplicationProxy.getInstance().mCookie);
    }

    @Test
    public void logoutClearsSessionAndClubGoesToClubUrl() throws Exception {
        // Logs in directly through AccountUtils with the body fetched from the stub's login URL,
        // so the club screen starts with a live session.
        AccountUtils.logIn(TestSite.http("/account/login?user=u1001", null), null);
        String token = pref("access_token");
        assertEquals("u1001", mServer.sessionUser(token));
        // With clubUrl configured, logout from a club screen is expected to land on that URL
        // instead of the redirect /, and to start no new activity.
        ConfigManager.getInstance().mConfig.clubUrl = mHome + "/club/home";
        KZApplication.getInstance().applyConfig();
        Intent intent = new Intent(KZApplication.getInstance(), ClubActivity.class).putExtra("url", mHome + "/club/2");
        ClubActivity club = Robolectric.buildActivity(ClubActivity.class, intent).setup().get();
        assertTrue(override(club, mHome + "/account/logout?redirect=" + enc("/")));
        waitFor(() -> (mHome + "/club/home").equals(loaded(club)));
        // After logout the server no longer knows the token, the preference reads "", and the
        // cookie is null.
        assertNull(mServer.sessionUser(token));
        assertEquals("", pref("access_token"));
        assertNull(ApplicationProxy.getInstance().mCookie);
        assertNull(shadowOf(club).getNextStartedActivity());
    }

    @Test
    public void pageInfoSetsPageTypeAndLoadingDialogFollowsLoads() {
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        KZWebView web = web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        BasePageClient pageClient = (BasePageClient) web.getPageClient();
        String page = mHome + "/page/info-other";
        // A non-home page start shows no loading dialog. On finish the client evaluates the
        // page-info script, and its JSON answer decides the page type.
        client.onPageStarted(web, page, null);
        assertNull(ShadowDialog.getLatestDialog());
        client.onPageFinished(web, page);
        assertEquals("SOHUZ.api.page_info()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"isIndex\":false}");
        assertEquals(BasePageClient.PAGE_OTHER, pageClient.mPageType);
        // A page that answered page info is added to ResourceProxy; the page that answers "" below
        // is not added and falls back to PAGE_OTHER.
        assertTrue(ResourceProxy.getInstance().contains(page));

        // Starting the home URL shows a loading dialog, and finishing it closes the dialog again.
        client.onPageStarted(web, mHome + "/", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(web, mHome + "/");
        assertFalse(loading.isShowing());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"isIndex\":true}");
        assertEquals(BasePageClient.PAGE_HOME, pageClient.mPageType);

        client.onPageStarted(web, mHome + "/page/broken", null);
        assertTrue(loading.isShowing());
        // A load error also closes the dialog; for the next page, progress 60 closes it even
        // before the page finishes.
        client.onReceivedError(web, -2, "failed", mHome + "/page/broken");
        assertFalse(loading.isShowing());
        String silent = mHome + "/page/info-empty";
        client.onPageStarted(web, silent, null);
        assertTrue(loading.isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertFalse(loading.isShowing());
        client.onPageFinished(web, silent);
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("");
        assertEquals(BasePageClient.PAGE_OTHER, pageClient.mPageType);
        assertFalse(ResourceProxy.getInstance().contains(silent));
    }

    @Test
    public void bundledJsSdkAnswersBothRequestForms() throws Exception {
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        KZWebView web = web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Requests for the SDK's CDN URL are answered from the bundled asset, both as a plain URL
        // string and as a request object with a query string. A same-site page gets null, which
        // leaves the web view to fetch it normally.
        byte[] asset = main.getAssets().open("jssdk/kzjssdk.js").readAllBytes();
        String sdk = "http://kzcdn.itc.cn/res/mobile/js/lib/kzjssdk.js";
        assertArrayEquals(asset, client.shouldInterceptRequest(web, sdk).getData().readAllBytes());
        WebResourceResponse byRequest = client.shouldInterceptRequest(web, request(sdk + "?v=2"));
        assertEquals("text/javascript", byRequest.getMimeType());
        assertArrayEquals(asset, byRequest.getData().readAllBytes());
        assertNull(client.shouldInterceptRequest(web, request(mHome + "/page/1")));
    }

    @Test
    public void kuaizhanLinkOpensLiveEntranceAfterFetchingUser() throws Exception {
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        AccountUtils.logIn(TestSite.http("/account/login?user=u1001", null), null);
        // While logged in, the live link starts LiveEnterActivity and stores the user id fetched
        // for the session; a second tap starts it again.
        assertTrue(override(main, "kuaizhan://live"));
        assertEquals(LiveEnterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("u1001", pref("user_id"));
        assertTrue(override(main, "kuaizhan://live"));
        assertEquals(LiveEnterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After logout the same link shows the login tip toast, loads the passport page with mHome
        // as the encoded redirect, and starts no activity.
        AccountUtils.logOut();
        assertTrue(override(main, "kuaizhan://live"));
        waitFor(() -> main.getString(R.string.live_login_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(mHome + "/passport?redirect=" + enc(mHome), loaded(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void liveLinkOpensPlayerAsLiveEndedOrReplay() throws Exception {
        // Sets up a stream on the stub. create returns the stream name, the chat room gets u1001
        // as owner, and an ack with status 1 gives the case where the player opens without a type
        // extra.
        String stream = JsonParser.parseString(TestSite.http("/live/store/stream/create",
                "siteId=" + SITE + "&liveType=scene")).getAsJsonObject().get("streamName").getAsString();
        String form = "siteId=" + SITE + "&streamName=" + stream;
        TestSite.http("/live/store/chat/room/create", form + "&ownerId=u1001");
        TestSite.http("/live/store/stream/ack", form + "&status=1");
        BaseMainActivity main = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
        String link = mHome + "/app/live/" + SITE + "/scene/" + stream + "/chatroom";
        // Expected play address: the stub's RTMP endpoint on the server's port, followed by the
        // stream name.
        String rtmp = "rtmp://127.0.0.1:" + mServer.port() + "/live/" + stream;

        assertTrue(override(main, link));
        Intent live = nextStarted(main);
        assertEquals(LivePlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("u1001", live.getStringExtra("owner_id"));
        assertEquals(mServer.stream(stream).roomId, live.getStringExtra("room_id"));
        assertEquals(stream, live.getStringExtra("stream_name"));
        assertEquals("主播小王", live.getStringExtra("host_name"));
        assertEquals(mHome + "/avatar/u1001_tiny.png", live.getStringExtra("host_avatar"));
        assertEquals(rtmp, live.getStringExtra("data_resource"));
        // This case carries the owner, room, stream, host name and avatar extras along with the
        // RTMP address, and no type.
        assertFalse(live.hasExtra("type"));

        // Status 2 makes the player open with type 3 and the same RTMP address. Once a video URL
        // is stored, type 2 opens with that video instead.
        TestSite.http("/live/store/stream/ack", form + "&status=2");
        override(main, link);
        Intent ended = nextStarted(main);
        assertEquals(3, ended.getIntExtra("type", 0));
        assertEquals(rtmp, ended.getStringExtra("data_resource"));

        String video = mHome + "/video/" + stream + ".mp4";
        TestSite.http("/live/store/stream/scene/videoUrl", form + "&videoUrl=" + enc(video));
        override(main, link);
        Intent replay = nextStarted(main);
        assertEquals(2, replay.getIntExtra("type", 0));
        assertEquals(video, replay.getStringExtra("data_resource"));

        // While the stub is down, only the no-replay toast appears and no activity starts.
        TestSite.whileDown(() -> {
            override(main, link);
            waitFor(() -> "该视频暂未上传，无法回放".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static KZWebView web(Activity activity) {
        return (KZWebView) activity.findViewById(R.id.web_view);
    }

    /**
     * Calls the installed WebViewClient directly; true means the client took the URL itself
     * instead of letting the web view load it.
     */
    private static boolean override(Activity activity, String url) {
        KZWebView web = web(activity);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static String loaded(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    private static void assertStarted(Class<?> activity, String url, Intent intent) {
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
    }

    /**
     * Returns "" for a missing key, which the logout test compares against.
     */
    private static String pref(String key) {
        return SharedPreferencesUtils.getString(KZApplication.getInstance(), key, "");
    }

    /**
     * Runs the main looper over simulated time, so delayed UI work runs without real waiting.
     */
    private static void idle(Duration duration) {
        shadowOf(getMainLooper()).idleFor(duration);
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Minimal request that carries only the URL and the GET method, for the shouldInterceptRequest
     * overload that takes a request object.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}

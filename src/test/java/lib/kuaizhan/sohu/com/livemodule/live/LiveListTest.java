/*
 * Tests the live list (LiveEnterActivity), its start button and the details form
 * (LiveRecordMsgActivity) against the stub. Streams are made with an owner, a status and a title
 * through Live.stream; open() builds the list and waits out its first load; row() finds a shown
 * row by its title. Some tests bind rows by hand and step through Retrofit replies with
 * awaitAnswers and runAnswers, to control the order in which replies are handled. Live permission
 * is cached in the "kuaizhan" preferences as a boolean keyed by the mobile number, which prefs()
 * reads.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sohu.kuaizhan.wrapper.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.livemodule.R;
import sitestub.SiteServer;
import testsupport.TestSite;

import static android.os.Looper.getMainLooper;
import static lib.kuaizhan.sohu.com.livemodule.live.Live.row;
import static lib.kuaizhan.sohu.com.livemodule.live.Live.stream;
import static lib.kuaizhan.sohu.com.livemodule.live.Live.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSite.nextStarted;
import static testsupport.TestSite.waitFor;

/** The live list, its start button and the live details form. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest {
    /**
     * Stub server; tests compare room ids, push urls and scene fields from it with what the
     * screens pass on.
     */
    private SiteServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSite.pointApp();
        // Signed in as u1001 with a cached mobile, which the start-button checks use as the
        // preference key.
        Live.user("u1001", "13800001234");
    }

    /**
     * A status 1 row shows the type_1 badge and no time; a status 2 row shows the type_3 badge and
     * a duration. Clicking the live row opens the player with the owner, the rtmp url on the
     * stub's port, the room, the host name and the tiny avatar, and no "type" extra.
     */
    @Test
    public void listShowsRowsAndARowOpensThePlayer() throws Exception {
        String live = stream("u1002", "1", "看直播");
        stream("u1001", "2", "回放" + live);
        LiveEnterActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.live_list);
        waitFor(() -> row(list, R.id.live_list_item_title, "回放" + live) != null
                && row(list, R.id.live_list_item_title, "看直播") != null);
        View ended = row(list, R.id.live_list_item_title, "回放" + live);
        assertEquals(View.VISIBLE, ended.findViewById(R.id.live_list_item_type_3).getVisibility());
        // The replay lasted under ten seconds, so its duration reads 00:00:0x.
        assertTrue(text(ended, R.id.live_list_item_time).startsWith("时长 00:00:0"));
        View row = row(list, R.id.live_list_item_title, "看直播");
        assertEquals(View.VISIBLE, row.findViewById(R.id.live_list_item_type_1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.live_list_item_time).getVisibility());
        row.performClick();
        Intent intent = nextStarted(activity);
        assertEquals(LivePlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u1002", intent.getStringExtra("owner_id"));
        assertEquals("rtmp://127.0.0.1:" + mServer.port() + "/live/" + live, intent.getStringExtra("data_resource"));
        // A live item passes no "type"; Live.play treats a missing type as live as well.
        assertFalse(intent.hasExtra("type"));
        assertEquals(mServer.stream(live).roomId, intent.getStringExtra("room_id"));
        assertEquals("观众小李", intent.getStringExtra("host_name"));
        assertEquals(mServer.url() + "/avatar/u1002_tiny.png", intent.getStringExtra("host_avatar"));
    }

    /**
     * A spare holder is bound to one item and then, before that item's scene-config reply is
     * handled, to another. It must end up showing only the second item, and the late reply for the
     * first must not overwrite it.
     */
    @Test
    public void aRecycledRowShowsOnlyItsNewItem() throws Exception {
        String live = stream("u1002", "1", "看球");
        String ended = stream("u1002", "3", "回放" + live);
        LiveEnterActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.live_list);
        waitFor(() -> row(list, R.id.live_list_item_title, "回放" + live) != null
                && row(list, R.id.live_list_item_title, "看球") != null);
        LiveAdapter adapter = (LiveAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, list.getChildAdapterPosition(row(list, R.id.live_list_item_title, "看球")));
        // awaitAnswers only waits until the reply is queued; runAnswers then handles exactly that
        // one.
        Live.awaitAnswers(1);
        Live.runAnswers(1); // the owner's info asks for the scene config
        Live.awaitAnswers(1);
        // Rebinds to the ended item while the first item's scene reply is still pending.
        adapter.onBindViewHolder(holder, list.getChildAdapterPosition(row(list, R.id.live_list_item_title, "回放" + live)));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.live_list_item_time).getVisibility());
        Live.runAnswers(1); // the first item's scene config comes after the row was bound again
        // Right after the stale reply has run, the title is not the first item's.
        assertNotEquals("看球", text(holder.itemView, R.id.live_list_item_title));
        waitFor(() -> ("回放" + live).equals(text(holder.itemView, R.id.live_list_item_title)));
        holder.itemView.performClick();
        // The click uses the rebound item too.
        assertEquals(ended, nextStarted(activity).getStringExtra("stream_name"));
    }

    /**
     * Destroying the list while a row's scene config is still in flight leaves the row at its
     * placeholder title.
     */
    @Test
    public void aListLeftWhileARowLoadsDropsItsReply() throws Exception {
        stream("u1002", "1", "离开列表");
        ActivityController<LiveEnterActivity> controller = Robolectric.buildActivity(LiveEnterActivity.class).setup();
        // Advances 500 ms so the first page load fires; the controller is kept here, instead of
        // using open(), so the screen can be destroyed later.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.live_list);
        waitFor(() -> row(list, R.id.live_list_item_title, "离开列表") != null);
        LiveAdapter adapter = (LiveAdapter) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, list.getChildAdapterPosition(row(list, R.id.live_list_item_title, "离开列表")));
        Live.awaitAnswers(1);
        Live.runAnswers(1); // the owner's info asks for the scene config
        controller.pause().stop().destroy();
        Live.awaitAnswers(1);
        Live.runAnswers(1);
        // "loading..." is the row's placeholder; it is still shown because the dropped reply was
        // not applied.
        assertEquals("loading...", text(holder.itemView, R.id.live_list_item_title));
    }

    /**
     * Streams without a chat room and the user's own live are left out; the user's own replay
     * stays. Twenty roomless streams fill a page and still leave the empty view showing.
     */
    @Test
    public void listDropsOwnLiveRowsAndRowsWithoutRoom() throws Exception {
        for (int i = 0; i < 20; i++) {
            stream(null, null, null);
        }
        assertEquals(View.VISIBLE, open().findViewById(R.id.live_no_data).getVisibility());
        String own = stream("u1001", "1", "自己的直播");
        stream("u1001", "2", "自己的回放" + own);
        stream("u1002", "1", "别人的直播" + own);
        RecyclerView list = (RecyclerView) open().findViewById(R.id.live_list);
        // Of the three new streams, only the user's own replay and the other user's live remain,
        // so there are 2 rows.
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor(() -> row(list, R.id.live_list_item_title, "自己的回放" + own) != null
                && row(list, R.id.live_list_item_title, "别人的直播" + own) != null);
    }

    /**
     * Pages hold 20 items: scrolling to the last row appends the next 20, and a refresh reloads
     * only the first page.
     */
    @Test
    public void scrollAppendsTheNextPageAndPullToRefreshReplaces() throws Exception {
        for (int i = 0; i < 40; i++) {
            stream("u1002", null, null);
        }
        LiveEnterActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.live_list);
        assertEquals(20, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(19);
        // Two seconds let the smooth scroll finish and start the next page load.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter().getItemCount() == 40);
        // a pull past the threshold ends in the layout's refresh listener
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.live_enter_swipe);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 20);
    }

    /**
     * A foreign site id denies the list with a toast and finishes it. On the right site, the
     * mobile comes from the session and its permission from the server. A missing mobile gives a
     * toast. A cached true shows the button while the server is down; the server's false then
     * flips both the cache and the button.
     */
    @Test
    public void siteAndMobileDecideTheStartButton() throws Exception {
        // A site id that the stub answers with a denial.
        ApplicationProxy.getInstance().mSiteId = "1111111111";
        LiveEnterActivity closed = open();
        waitFor(closed::isFinishing); // the site check may answer after the list
        assertEquals(closed.getString(R.string.live_permission_deny), ShadowToast.getTextOfLatestToast());
        // pointApp again restores the site setup for the rest of the test.
        TestSite.pointApp();

        // the mobile comes from the session, its permission from the server; both are cached
        session("u1001");
        View start = open().findViewById(R.id.live_want_live);
        // The permission is stored under the mobile number itself.
        waitFor(() -> prefs().getBoolean("13800001234", false));
        assertEquals("13800001234", prefs().getString("key_live_user_mobile", null));
        assertEquals(View.VISIBLE, start.getVisibility());

        // u1003 has no mobile on the stub, so the list shows the missing-mobile toast.
        session("u1003");
        LiveEnterActivity noMobile = open();
        waitFor(() -> noMobile.getString(R.string.live_mobile_null).equals(ShadowToast.getTextOfLatestToast()));

        // a cached permission shows the button at once; the server's answer replaces it
        Live.user("u1002", "13900005678");
        // commit writes synchronously, so the list sees the value when it is created.
        prefs().edit().putBoolean("13900005678", true).commit();
        TestSite.whileDown(() -> {
            View cached = open().findViewById(R.id.live_want_live);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, cached.getVisibility());
            return null;
        });
        View denied = open().findViewById(R.id.live_want_live);
        waitFor(() -> !prefs().getBoolean("13900005678", true));
        assertEquals(View.GONE, denied.getVisibility());
    }

    /**
     * The start button creates a stream and passes its name and push url to the form. The form
     * counts characters against limits of 30 and 500, saves the title and intro as the scene,
     * starts the broadcast and finishes. A user whose mobile is denied gets a toast and nothing
     * starts.
     */
    @Test
    public void startButtonAsksForAStreamAndTheFormSavesItsScene() throws Exception {
        LiveEnterActivity activity = open();
        waitFor(() -> prefs().getBoolean("13800001234", false));
        activity.findViewById(R.id.live_want_live).performClick();
        Intent intent = nextStarted(activity);
        String name = intent.getStringExtra("streamName");
        assertEquals(mServer.stream(name).pushUrl, intent.getStringExtra("pushUrl"));
        LiveRecordMsgActivity form = Robolectric.buildActivity(LiveRecordMsgActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText("周末看球");
        ((EditText) form.findViewById(R.id.et_msg)).setText("一起来看");
        // "周末看球" is 4 characters, shown against the 30-character title limit; the message uses a
        // 500 limit.
        assertEquals("4/30", text(form, R.id.tv_title_num));
        assertEquals("4/500", text(form, R.id.tv_msg_num));
        form.findViewById(R.id.bt_start).performClick();
        Intent record = nextStarted(form);
        assertEquals(LiveRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(name, record.getStringExtra("streamName"));
        assertEquals("周末看球", record.getStringExtra("liveTitle"));
        assertEquals("一起来看", record.getStringExtra("liveMsg"));
        assertEquals("周末看球", mServer.stream(name).sceneName);
        assertEquals("一起来看", mServer.stream(name).introduce);
        assertTrue(form.isFinishing());

        Live.user("u1002", "13900005678");
        LiveEnterActivity denied = open();
        // Waits until any answer for that mobile is cached; here it is false, which leads to the
        // toast.
        waitFor(() -> prefs().contains("13900005678"));
        denied.findViewById(R.id.live_want_live).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(denied.getString(R.string.live_user_denny), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(denied).getNextStartedActivity());
    }

    /**
     * The form checks the cached permission itself: without it, it shows a toast and neither
     * starts nor saves a scene. With permission and empty fields, the title becomes "主播" + the
     * mobile's last four digits + "的直播活动", giving 主播1234 for 13800001234.
     */
    @Test
    public void formNeedsThePermissionAndTitlesAnEmptyLiveFromTheMobile() throws Exception {
        String name = stream(null, null, null);
        Intent intent = new Intent(Live.app(), LiveRecordMsgActivity.class).putExtra("streamName", name);
        LiveRecordMsgActivity denied = Robolectric.buildActivity(LiveRecordMsgActivity.class, intent).setup().get();
        denied.findViewById(R.id.bt_start).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("抱歉，您没有直播权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(denied).getNextStartedActivity());
        assertNull(mServer.stream(name).sceneName);

        prefs().edit().putBoolean("13800001234", true).commit();
        LiveRecordMsgActivity form = Robolectric.buildActivity(LiveRecordMsgActivity.class, intent).setup().get();
        form.findViewById(R.id.bt_start).performClick();
        assertEquals("主播1234的直播活动", nextStarted(form).getStringExtra("liveTitle"));
        assertEquals("主播1234的直播活动", mServer.stream(name).sceneName);

        // No assertions follow, so the test only needs the failed call to be handled without
        // throwing.
        TestSite.whileDown(() -> { // the background's user info fails
            Robolectric.buildActivity(LiveRecordMsgActivity.class, intent).setup();
            Thread.sleep(300);
            shadowOf(getMainLooper()).idle();
            return null;
        });
    }

    /** The list screen once its first page has loaded (500 ms after creation). */
    private static LiveEnterActivity open() throws Exception {
        // Builds the screen, then advances 500 ms so the first page request is sent.
        LiveEnterActivity activity = Robolectric.buildActivity(LiveEnterActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.live_enter_swipe);
        // The spinner stops once the first page's reply has been handled.
        waitFor(() -> !swipe.isRefreshing());
        return activity;
    }

    /**
     * Logs in through the stub and drops the cached mobile, so the list must read it from the
     * session.
     */
    private static void session(String user) throws Exception {
        AccountUtils.logIn(TestSite.http("/account/login?user=" + user, null), null);
        prefs().edit().remove("key_live_user_mobile").commit();
    }

    /**
     * The app's "kuaizhan" preference file, opened in private mode (0).
     */
    private static SharedPreferences prefs() {
        return Live.app().getSharedPreferences("kuaizhan", 0);
    }
}

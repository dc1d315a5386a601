/*
 * Drives the live-watching screen under Robolectric against the shared stub site server and the
 * in-process chat stubs, as user u1002 unless a test switches user. Each test makes a stream
 * through the Live helper and opens LivePlayActivity with Live.play, whose second argument here is
 * null, 2 (replay) or 3 (ended). It then checks views, the server's member list for the stream and
 * the message list. Background results are polled with waitFor, which idles the main looper until
 * the condition holds or 10 s pass. setUp must run first so the app points at the server with no
 * leftover cookie.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.ksyun.media.player.KSYTextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lib.kuaizhan.sohu.com.livemodule.R;
import sitestub.SiteServer;
import testsupport.TestSite;

import static android.os.Looper.getMainLooper;
import static lib.kuaizhan.sohu.com.livemodule.live.Live.row;
import static lib.kuaizhan.sohu.com.livemodule.live.Live.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSite.waitFor;

/** Watching a live (u1002), a replay or an ended live, and the chat with the broadcaster. */
@RunWith(RobolectricTestRunner.class)
public class LiveWatchTest {
    /**
     * The same SiteServer instance serves every test, since TestSite starts it once; only
     * whileDown replaces it.
     */
    private SiteServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSite.pointApp();
        // Each test starts as viewer u1002; a test that needs the host screen switches with
        // Live.user before building it.
        Live.user("u1002", null);
    }

    @Test
    public void watchingALiveJoinsTheChatAndBackLeaves() throws Exception {
        String name = Live.stream("u1001", "1", "周末看球");
        SiteServer.Stream stream = mServer.stream(name);
        AVIMClient.getInstance("u1001", "Mobile").open(null); // the host's app is in the room
        // The host's client must be opened first, or the stub's join reports an error and the host
        // never enters the room.
        AVIMClient.getInstance("u1001", "Mobile").getConversation(stream.roomId).join(null);
        LivePlayActivity activity = Live.play(name, null).get();
        KSYTextureView player = (KSYTextureView) activity.findViewById(R.id.player_texture_view);
        // The player's source is the RTMP url on the loopback address built from the stream name,
        // so the name goes straight into the player.
        assertEquals("rtmp://127.0.0.1/live/" + name, player.getDataSource());
        assertTrue(player.isPlaying());
        assertEquals("主播：主播小王", text(activity, R.id.tv_username));
        // Title and membership arrive asynchronously, so they are polled, while the username line
        // above is asserted at once and must be set during setup.
        waitFor(() -> "周末看球".equals(text(activity, R.id.tv_title)) && stream.members.contains("u1002"));
        assertEquals("简介" + name, text(activity, R.id.tv_content));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_image).getVisibility());
        // Only the prefix is checked; the number depends on the room's membership at the moment it
        // is fetched.
        waitFor(() -> text(activity, R.id.audience_num).startsWith("观看人数 "));

        activity.findViewById(R.id.bt_content_view).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.message_view).getVisibility());
        // The message tab is selected again so the full-screen checks start with the message pane
        // showing.
        activity.findViewById(R.id.bt_message_view).performClick();
        // Full screen toggles: the first click goes landscape and hides other_layout, the second
        // restores it, the third enters full screen again for the back-key check.
        activity.findViewById(R.id.bt_full_video).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.other_layout).getVisibility());
        activity.findViewById(R.id.bt_full_video).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other_layout).getVisibility());
        activity.findViewById(R.id.bt_full_video).performClick();
        // Back goes through dispatchKeyEvent as a down/up pair, the way a real key press arrives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other_layout).getVisibility()); // back leaves full screen only
        assertFalse(activity.isFinishing());

        // Closing first shows the end text and hides the full-screen button without finishing;
        // only the next back press finishes the activity.
        activity.findViewById(R.id.img_bt_close).performClick();
        assertEquals("直播已结束", text(activity, R.id.tv_end_text));
        assertEquals(View.GONE, activity.findViewById(R.id.bt_full_video).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        waitFor(() -> !stream.members.contains("u1002")); // the leave message reached the room
    }

    @Test
    public void replayHasNoInputAndAnEndedLiveShowsTheNotice() throws Exception {
        String name = Live.stream("u1001", "2", "回放");
        // As a replay the screen disables input, hides the audience count and never joins the
        // room.
        LivePlayActivity replay = Live.play(name, 2).get();
        assertEquals(" 回放中", text(replay, R.id.tv_live_type));
        assertFalse(replay.findViewById(R.id.room_et_message).isEnabled());
        assertFalse(replay.findViewById(R.id.room_bt_send).isEnabled());
        assertEquals(View.GONE, replay.findViewById(R.id.audience_num).getVisibility());
        // Checked with no wait, right after setup.
        assertFalse(mServer.stream(name).members.contains("u1002"));

        // The same stream opened with 3 goes straight to the ended state.
        LivePlayActivity ended = Live.play(name, 3).get();
        assertEquals("直播已结束", text(ended, R.id.tv_end_text));
    }

    @Test
    public void rotationKeepsTheSceneTitleAndMessages() throws Exception {
        String name = Live.stream("u1001", "1", "周末看球");
        ActivityController<LivePlayActivity> controller = Live.play(name, null);
        waitFor(() -> "周末看球".equals(text(controller.get(), R.id.tv_title))
                && controller.get().findViewById(R.id.comment_image).getVisibility() == View.VISIBLE);
        // The host sends type "1", the one message type the list keeps.
        Live.send("u1001", mServer.stream(name).roomId, "欢迎", "1");
        waitFor(() -> row(messages(controller.get()), R.id.room_message_content, "欢迎") != null);
        // Keeps the pre-rotation instance to check later that it stops receiving messages.
        LivePlayActivity rotated = controller.get();
        // recreate rebuilds the activity as a configuration change does; the title is asserted
        // with no wait, so it must survive the change itself.
        controller.recreate();
        assertEquals("周末看球", text(controller.get(), R.id.tv_title));
        waitFor(() -> row(messages(controller.get()), R.id.room_message_content, "欢迎") != null);
        Live.send("u1001", mServer.stream(name).roomId, "再见", "1");
        waitFor(() -> row(messages(controller.get()), R.id.room_message_content, "再见") != null);
        // The destroyed instance's list must not gain the later message, so its chat listener has
        // to be detached on destroy.
        assertTrue(rotated.messageView.getMessageList().stream().noneMatch(m -> "再见".equals(m.getText())));

        // after the process was killed the state comes back from a parcel
        Bundle state = new Bundle();
        // Saves the state, writes it to a Parcel and reads it back into a new activity from the
        // same intent, so anything in the bundle that cannot cross a parcel breaks the restore.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of the written data.
        parcel.setDataPosition(0);
        LivePlayActivity restored = Robolectric.buildActivity(LivePlayActivity.class, controller.getIntent())
                .setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        assertEquals("周末看球", text(restored, R.id.tv_title));
    }

    @Test
    public void repliesForARotatedOrLeftScreenAreDropped() throws Exception {
        String name = Live.stream("u1001", "1", "离开");
        // A second member, u1003, joins over HTTP so the avatar list has someone to fetch.
        TestSite.http("/live/store/chat/room/join", "siteId=" + Live.SITE + "&roomId=" + mServer.stream(name).roomId
                + "&memberId=u1003");
        ActivityController<LivePlayActivity> rotated = Live.play(name, null);
        RecyclerView members = (RecyclerView) rotated.get().findViewById(R.id.horizontal_recycle_view);
        waitFor(() -> members.getChildCount() > 0); // the member avatars are being fetched
        // Rotating while avatar requests are in flight leaves their replies aimed at the destroyed
        // instance.
        rotated.recreate();
        // A second activity from the same intent is only created, then destroyed below while its
        // requests may still be pending.
        ActivityController<LivePlayActivity> left = Robolectric.buildActivity(LivePlayActivity.class,
                rotated.getIntent()).create();
        Live.awaitAnswers(3);
        left.destroy(); // back before the host's avatar is in
        // Idling delivers the late replies; the rotated screen must still be intact and show its
        // title.
        shadowOf(getMainLooper()).idle();
        assertEquals("离开", text(rotated.get(), R.id.tv_title));
    }

    @Test
    public void failedRequestsLeaveTheScreenOpen() throws Exception {
        String name = Live.stream("u1001", "2", "回放");
        // While the server is stopped each request fails, yet the screen must stay open; whileDown
        // then starts a fresh server on the same port, so later tests keep their base url.
        TestSite.whileDown(() -> {
            assertFalse(Live.play(name, 2).get().isFinishing());
            return null;
        });
    }

    @Test
    public void historyKeepsOnlyTextMessages() throws Exception {
        String name = Live.stream("u1001", "2", "周末看球");
        // One message of each type 1, 3, 4 and 5 is stored before the replay opens; the history
        // kept on open must hold only type 1, so the list has one row.
        for (String type : new String[] {"1", "3", "4", "5"}) {
            Live.send("u1001", mServer.stream(name).roomId, "类型" + type, type);
        }
        RecyclerView list = messages(Live.play(name, 2).get());
        // Waiting for the kept row first makes the count below read after the history has loaded.
        waitFor(() -> row(list, R.id.room_message_content, "类型1") != null);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void viewerAndBroadcasterChat() throws Exception {
        Live.user("u1001", null); // both screens read the same preferences: each one's user before it
        String name = Live.stream(null, null, "聊天");
        LiveRecordActivity host = Live.record(name, "聊天").setup().get();
        // The host is ready once its count shows 0; the viewer joins only then, so the host sees
        // the count move to 1.
        waitFor(() -> "观看人数 0".equals(text(host, R.id.audience_num)));
        SiteServer.Stream stream = mServer.stream(name);
        Live.user("u1002", null);
        LivePlayActivity viewer = Live.play(name, null).get();
        waitFor(() -> stream.members.contains("u1002"));
        waitFor(() -> "观看人数 1".equals(text(host, R.id.audience_num)));
        // One avatar, the viewer's: the host as owner is left out.
        assertEquals(1, ((RecyclerView) host.findViewById(R.id.horizontal_recycle_view)).getAdapter().getItemCount());

        ((EditText) viewer.findViewById(R.id.room_et_message)).setText("主播好");
        viewer.findViewById(R.id.room_bt_send).performClick();
        waitFor(() -> row(messages(viewer), R.id.room_message_content, "主播好") != null); // shown at once
        waitFor(() -> row(messages(host), R.id.room_message_content, "主播好") != null);
        View message = row(messages(host), R.id.room_message_content, "主播好");
        assertEquals("观众小李：", text(message, R.id.room_message_nickname));
        // The preferences go back to the host before the host screen acts again.
        Live.user("u1001", null);
        // Clicking a row on the host opens the user details dialog, added asynchronously, hence
        // the wait for its tag.
        message.performClick();
        waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("RoomUserDetailsDialog") != null);
        DialogFragment details = (DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("RoomUserDetailsDialog");
        assertEquals("观众小李", text(details.getDialog().getWindow().getDecorView(), R.id.user_details_nickname));

        // Closing as host asks for confirmation; the positive button ends the live, which finishes
        // the viewer's screen with the live-over toast.
        host.findViewById(R.id.img_bt_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
        waitFor(viewer::isFinishing);
        assertEquals(viewer.getString(R.string.live_over), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membersShowFirstFiveLessTheOwner() throws Exception {
        String name = Live.stream("u1001", "1", "人数");
        String form = "siteId=" + Live.SITE + "&roomId=" + mServer.stream(name).roomId + "&memberId=";
        // Adds u1002 to u1007; the viewer is u1002, so its own join adds nobody and the count
        // reads 6.
        for (int i = 2; i <= 7; i++) {
            TestSite.http("/live/store/chat/room/join", form + "u100" + i);
        }
        LivePlayActivity viewer = Live.play(name, null).get();
        waitFor(() -> "观看人数 6".equals(text(viewer, R.id.audience_num)));
        // avatars for the first five members, the owner among them left out
        assertEquals(4, ((RecyclerView) viewer.findViewById(R.id.horizontal_recycle_view)).getAdapter().getItemCount());
    }

    /**
     * Both screens use this id for the room message list, so one helper serves host and viewer.
     */
    private static RecyclerView messages(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.room_message_list);
    }
}

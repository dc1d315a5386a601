/*
 * Exercises the broadcast screen, its end screen and sharing against the stub site. Each test
 * starts as u1001, creates a stream with Live.stream and opens LiveRecordActivity through
 * Live.record. It then waits on the server-side SiteServer.Stream or on the UI, because replies
 * come from other threads and are posted to the main looper. The dialog helpers click buttons on
 * the latest dialog and idle the looper. end() opens the end screen with the extras the broadcast
 * screen passes, and record() writes a 64 KiB file where the recording is read from.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.ksyun.media.streamer.kit.KSYStreamer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import lib.kuaizhan.sohu.com.livemodule.R;
import sitestub.SiteServer;
import testsupport.TestSite;

import static android.os.Looper.getMainLooper;
import static lib.kuaizhan.sohu.com.livemodule.live.Live.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSite.nextStarted;
import static testsupport.TestSite.waitFor;

/** Broadcasting, the end screen's upload, and sharing a live. */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTest {
    /**
     * Stub server; assertions read a stream's status, room id and video url from it.
     */
    private SiteServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSite.pointApp();
        // Every test starts as u1001 with no cached mobile; one test switches user.
        Live.user("u1001", null);
    }

    /**
     * Full broadcast: after the countdown the stream is acked live (status 1) and streaming; back
     * and close both ask to confirm; cancelling keeps the screen; confirming opens the end screen
     * with title, avatar, room and start time, and the server then sees status 2.
     */
    @Test
    public void broadcastStreamsRecordsAcksAndEndsAfterAsking() throws Exception {
        String name = Live.stream(null, null, null);
        ActivityController<LiveRecordActivity> controller = Live.record(name, "周末看球").setup();
        LiveRecordActivity activity = controller.get();
        SiteServer.Stream stream = mServer.stream(name);
        // Waits until the audience label reads zero viewers; the countdown still shows 3 because
        // the paused looper has not been advanced.
        waitFor(() -> "观看人数 0".equals(text(activity, R.id.audience_num)));
        assertEquals("3", text(activity, R.id.count_down_view));
        // Advancing the main looper by three seconds runs the countdown to its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_bt_share).getVisibility());
        waitFor(() -> stream.status == 1);
        KSYStreamer streamer = ReflectionHelpers.getField(activity, "mStreamer");
        assertTrue(streamer.isStreaming());
        // Once streaming has started, the file at recording() is 64 KiB.
        assertEquals(64 * 1024, recording().length());
        int facing = streamer.getCameraFacing();
        activity.findViewById(R.id.img_bt_switch_camera).performClick();
        assertNotEquals(facing, streamer.getCameraFacing());

        // The back key opens the same confirm dialog as the close button; the negative button
        // dismisses it without finishing the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(R.id.common_dialog_negative);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.img_bt_close).performClick();
        click(R.id.common_dialog_positive);
        Intent end = nextStarted(activity);
        assertEquals(LiveRecordEndActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("周末看球", end.getStringExtra("title"));
        // The avatar url is built from the server url, the user id and "_large".
        assertEquals(mServer.url() + "/avatar/u1001_large.png", end.getStringExtra("avatar"));
        assertEquals(stream.roomId, end.getStringExtra("roomId"));
        assertTrue(end.getLongExtra("startTime", 0) > 0);
        assertTrue(activity.isFinishing());
        waitFor(() -> stream.status == 2);
        // Destroying the screen stops the ack timer so that it does not keep running after the
        // test.
        controller.pause().stop().destroy(); // ends the ack timer
    }

    /**
     * Two failure paths. An unknown user gets a toast and no chat room is made. A stream the
     * server does not know fails room creation, shows the retry dialog, and declining finishes the
     * screen.
     */
    @Test
    public void withoutUserInfoOrChatRoomTheLiveDoesNotStart() throws Exception {
        String name = Live.stream(null, null, null);
        Live.user("u9999", null);
        LiveRecordActivity noUser = Live.record(name, "看球").setup().get();
        waitFor(() -> noUser.getString(R.string.live_no_user_info).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(mServer.stream(name).roomId);

        Live.user("u1001", null);
        LiveRecordActivity noRoom = Live.record("nosuchstream", "看球").setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("直播发起失败，是否重试？", dialogText());
        click(R.id.common_dialog_negative);
        assertTrue(noRoom.isFinishing());
    }

    /**
     * Closing the broadcast screen or the details form before its user-info reply is handled must
     * not create a chat room; awaitAnswers only waits for the reply to be queued, so destroy runs
     * before the reply does.
     */
    @Test
    public void screensClosedBeforeTheUserInfoLandsStartNothing() throws Exception {
        String name = Live.stream(null, null, null);
        ActivityController<LiveRecordActivity> record = Live.record(name, "看球").create();
        Live.awaitAnswers(1);
        record.destroy();
        ActivityController<LiveRecordMsgActivity> form = Robolectric.buildActivity(LiveRecordMsgActivity.class,
                new Intent(Live.app(), LiveRecordMsgActivity.class).putExtra("streamName", name)).create();
        // The posted task runs on the main looper after start and resume have sent the form's
        // request, and destroys the form before the reply is handled.
        form.get().findViewById(R.id.iv_background).post(() -> form.pause().stop().destroy()); // once it has asked
        form.start().resume().visible();
        // Gives the reply time to arrive and be queued; idle then runs it against screens that are
        // already destroyed.
        Thread.sleep(300); // the background's user info answers
        shadowOf(getMainLooper()).idle();
        assertNull(mServer.stream(name).roomId);
    }

    /**
     * The chooser wraps a send intent whose subject names the host and whose text ends with the
     * live's page url, built from the server url, site id and stream name.
     */
    @Test
    public void shareSendsTheTitleTextAndLiveUrl() throws Exception {
        String name = Live.stream(null, null, null);
        LiveRecordActivity activity = Live.record(name, "看球").setup().get();
        // Waits until the server shows a chat room for the stream, so that the screen's start
        // requests have been answered before sharing.
        waitFor(() -> mServer.stream(name).roomId != null);
        activity.findViewById(R.id.img_bt_share).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("主播小王正在快站直播，快来围观", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("精彩直播正在进行 " + mServer.url() + "/app/live/" + Live.SITE + "/scene/" + name + "/chatroom",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * An 11-character title is shown whole; a 12-character one keeps its first 10 characters plus
     * "…". This holds on the broadcast screen and on the player's title and toolbar.
     */
    @Test
    public void titlesLongerThanElevenAreShortened() throws Exception {
        assertEquals("十一个字的直播标题啊啊", text(Live.record("s0", "十一个字的直播标题啊啊").setup().get(), R.id.tv_title));
        assertEquals("十二个字的直播标题啊…", text(Live.record("s0", "十二个字的直播标题啊啊啊").setup().get(), R.id.tv_title));
        LivePlayActivity play = Live.play(Live.stream("u1001", "2", "十二个字的直播标题啊啊啊"), 2).get();
        waitFor(() -> "十二个字的直播标题啊…".equals(text(play, R.id.tv_title)));
        assertEquals("十二个字的直播标题啊…", text(play, R.id.tv_toolbar_title));
    }

    /**
     * The join and message counts come from the extras; 65 s formats as "01:05"; 64 KiB shows as
     * "0.06M" (65536 / 1048576 ≈ 0.0625). The progress bar shows during the upload and hides on
     * success; the server stores the video url, and the copied file matches the recording's
     * length.
     */
    @Test
    public void endScreenShowsCountsAndUploadsTheRecording() throws Exception {
        String name = Live.stream("u1001", "2", null);
        File recording = record();
        Activity activity = end(name, System.currentTimeMillis() - 65000);
        assertEquals("2", text(activity, R.id.tv_join));
        assertEquals("3", text(activity, R.id.tv_text));
        assertEquals("直播时长01:05", text(activity, R.id.tv_time));
        assertEquals("周末看球", text(activity, R.id.tv_title));
        upload("0.06M");
        // Runs the work posted by the click, so the progress bar is shown before the upload
        // finishes.
        shadowOf(getMainLooper()).idle();
        View progress = activity.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, progress.getVisibility());
        String path = Live.SITE + "/" + name + ".mp4";
        assertEquals("http://video-YOUR_COS_APP_ID.cos.local/" + path, mServer.stream(name).videoUrl);
        assertEquals(recording.length(), new File(activity.getFilesDir(), "cos/YOUR_COS_APP_ID/video/" + path).length());
    }

    /**
     * Three failures, each showing "上传失败": no recording (size "0M"), server down before signing,
     * and server gone after the file is stored but before the video url is saved.
     */
    @Test
    public void eachUploadFailureShowsTheFailureToast() throws Exception {
        String name = Live.stream("u1001", "2", null);
        end(name, 0);
        upload("0M"); // no recording
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));

        record();
        end(name, 0);
        TestSite.whileDown(() -> {
            upload("0.06M"); // no sign: the server is down
            return failed();
        });

        // signed and stored, but the server is gone before the video url is set
        String stored = Live.stream("u1001", "2", null);
        Activity last = end(stored, 0);
        upload("0.06M");
        // Waiting for the first reply to be queued lets the signing step get through before
        // whileDown stops the server.
        Live.awaitAnswers(1);
        TestSite.whileDown(this::failed);
        // The stored file stays in place even though the url step failed.
        assertTrue(new File(last.getFilesDir(), "cos/YOUR_COS_APP_ID/video/" + Live.SITE + "/" + stored + ".mp4")
                .exists());
    }

    /**
     * Resets toasts first, so only a toast shown after this call counts; it returns null to fit
     * whileDown's block.
     */
    private Object failed() throws Exception {
        ShadowToast.reset();
        waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        return null;
    }

    /**
     * Checks the size shown in the upload dialog, then confirms.
     */
    private static void upload(String size) {
        assertEquals("上传后可进行视频回看（视频大小：" + size + "）", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_positive).performClick();
    }

    private static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.common_dialog_message);
    }

    /**
     * Clicks a button on the newest dialog and runs the main-looper work that follows.
     */
    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The file the broadcast screen records to: live.mp4 in the app's external Movies directory.
     */
    private static File recording() {
        return new File(Live.app().getExternalFilesDir(Environment.DIRECTORY_MOVIES), "live.mp4");
    }

    /** The recording a broadcast leaves: 64 KiB where the streamer was told to record. */
    private static File record() throws Exception {
        try (FileOutputStream out = new FileOutputStream(recording())) {
            out.write(new byte[64 * 1024]);
        }
        return recording();
    }

    /**
     * Opens the end screen with the extras the broadcast screen passes, plus the site id and the
     * stream's room id taken from the stub; a start time of 0 is used where the duration does not
     * matter.
     */
    private Activity end(String stream, long startTime) throws Exception {
        Intent intent = new Intent(Live.app(), LiveRecordEndActivity.class).putExtra("joinSize", 2)
                .putExtra("textSize", 3).putExtra("startTime", startTime).putExtra("title", "周末看球")
                .putExtra("siteId", Live.SITE).putExtra("streamName", stream)
                .putExtra("roomId", TestSite.server().stream(stream).roomId);
        return Robolectric.buildActivity(LiveRecordEndActivity.class, intent).setup().get();
    }
}

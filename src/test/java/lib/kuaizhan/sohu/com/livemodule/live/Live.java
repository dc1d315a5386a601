package lib.kuaizhan.sohu.com.livemodule.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import sitestub.SiteServer;
import testsupport.TestSite;

/** Server and IM state, the signed-in user and screen lookups for the live tests. */
final class Live {
    static final String SITE = "6067339015";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the user in for the live screens: user id, and the mobile the list screen caches. */
    static void user(String userId, String mobile) {
        SharedPreferencesUtils.putString(app(), "user_id", userId);
        if (mobile != null) {
            SharedPreferencesUtils.putString(app(), "key_live_user_mobile", mobile);
        }
    }

    /** A new stream; the owner's chat room, an ack and a scene config (intro "简介"+name) when given. */
    static String stream(String owner, String status, String title) throws Exception {
        String name = JsonParser.parseString(TestSite.http("/live/store/stream/create", "siteId=" + SITE
                + "&liveType=scene")).getAsJsonObject().get("streamName").getAsString();
        String form = "siteId=" + SITE + "&streamName=" + name;
        if (owner != null) {
            TestSite.http("/live/store/chat/room/create", form + "&ownerId=" + owner);
        }
        if (status != null) {
            TestSite.http("/live/store/stream/ack", form + "&status=" + status);
        }
        if (title != null) {
            TestSite.http("/live/store/stream/scene/config", form + "&sceneName="
                    + URLEncoder.encode(title, "UTF-8") + "&introduce=" + URLEncoder.encode("简介" + name, "UTF-8"));
        }
        return name;
    }

    /** A message of the app's kind sent into the IM room by the user. */
    static void send(String from, String roomId, String text, String type) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("Live_Message_Type_KEY", type);
        message.setAttrs(attrs);
        AVIMClient.getInstance(from, "Mobile").getConversation(roomId).sendMessage(message, null);
    }

    /** The broadcast screen as the details form opens it. */
    static ActivityController<LiveRecordActivity> record(String stream, String title) {
        return Robolectric.buildActivity(LiveRecordActivity.class, new Intent(app(), LiveRecordActivity.class)
                .putExtra("pushUrl", "rtmp://127.0.0.1/live/" + stream).putExtra("streamName", stream)
                .putExtra("liveTitle", title).putExtra("liveMsg", ""));
    }

    /** The watch screen with the list's extras (type null: live), shown once its own user info is in. */
    static ActivityController<LivePlayActivity> play(String stream, Integer type) throws Exception {
        SiteServer.Stream s = TestSite.server().stream(stream);
        Intent intent = new Intent(app(), LivePlayActivity.class).putExtra("owner_id", s.ownerId)
                .putExtra("room_id", s.roomId).putExtra("stream_name", stream).putExtra("host_name", "主播小王")
                .putExtra("data_resource", "rtmp://127.0.0.1/live/" + stream);
        if (type != null) {
            intent.putExtra("type", type.intValue());
        }
        ActivityController<LivePlayActivity> controller = Robolectric.buildActivity(LivePlayActivity.class, intent);
        controller.create();
        awaitAnswers(3); // scene, host's and own user info
        return controller.start().postCreate(null).resume().visible();
    }

    /** The shown row of a laid out list whose text view `id` reads `text`, or null. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), id))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits, without idling the main looper, until `count` network answers are queued on it. */
    static void awaitAnswers(int count) throws Exception {
        for (int i = 0; i < 2000 && answers() < count; i++) {
            Thread.sleep(5);
        }
    }

    /** Runs the main looper's tasks one at a time until `count` network answers have run. */
    static void runAnswers(int count) {
        Message head;
        while (count > 0 && (head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages")) != null) {
            if (isAnswer(head)) {
                count--;
            }
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static int answers() {
        int count = 0;
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (isAnswer(m)) {
                count++;
            }
        }
        return count;
    }

    private static boolean isAnswer(Message m) {
        return m.getCallback() != null && m.getCallback().getClass().getName().startsWith("retrofit2");
    }
}

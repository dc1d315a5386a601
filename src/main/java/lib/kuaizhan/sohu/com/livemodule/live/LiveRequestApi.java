/*
 * Singleton wrapper that turns each live-module request into a Retrofit call and enqueues it.
 * Every method returns nothing; the result or error reaches the caller's ResultCallback
 * asynchronously. Most calls go to the LiveService fetched once from LiveApi, while user details
 * go through SiteApi. Some methods fill arguments themselves: getLiveList takes the site id from
 * ApplicationProxy, and createLiveStream always sends the live type "scene".
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AckResponse;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AppSign;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ChatRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveStream;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveVideoInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.SceneInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;
import lib.kuaizhan.sohu.com.livemodule.live.service.LiveService;
import lib.kuaizhan.sohu.com.livemodule.live.service.api.LiveApi;

import retrofit2.Call;

/**
 * 视频直播接口
 */

public class LiveRequestApi {
    /**
     * 单例
     */
    private static LiveRequestApi instance = null;
    /**
     * 直播服务接口
     */
    private LiveService liveService = null;

    private LiveRequestApi() {
        // The service is looked up once here, and every request made through the singleton reuses
        // it.
        liveService = LiveApi.getInstance().getLiveService();
    }

    /**
     * The first caller creates the instance inside a lock on the class, and later calls skip the
     * lock once the field is set.
     */
    public static LiveRequestApi getInstance() {
        if (instance == null) {
            synchronized (LiveRequestApi.class) {
                if (instance == null) {
                    instance = new LiveRequestApi();
                }
            }
        }
        return instance;
    }

    /**
     * The site id comes from the application's current site, not from the caller, and offset is
     * sent as the paging query parameter.
     */
    public void getLiveList(Integer offset, ResultCallback<List<LiveData>> callback) {
        Call<List<LiveData>> call = liveService.getLiveList(ApplicationProxy.getInstance().mSiteId, offset);
        call.enqueue(callback);
    }

    public void getUserExtraInfo(String userId, ResultCallback<UserOtherInfo> callback) {
        // Unlike the other methods, this one goes through SiteApi rather than liveService.
        SiteApi.getInstance().getUserExtraInfo(userId).enqueue(callback);
    }

    public void checkUserValid(String siteId, String phone, ResultCallback<ValidRoom> callback) {
        // Asks whether this phone number may start a broadcast on the given site; the answer
        // arrives as a ValidRoom.
        Call<ValidRoom> call = liveService.checkUserLive(siteId, phone);
        call.enqueue(callback);
    }

    public void checkSiteValid(String siteId, ResultCallback<ValidRoom> callback) {
        Call<ValidRoom> call = liveService.checkSiteLive(siteId);
        call.enqueue(callback);
    }

    public void createLiveStream(String siteId, ResultCallback<LiveStream> callback) {
        // liveType is always sent as "scene", so every stream created here is a scene live stream.
        Call<LiveStream> call = liveService.createStream(siteId, "scene");
        call.enqueue(callback);
    }

    public void sendAckToServer(String siteId, String streamName, String status, ResultCallback<AckResponse> callback) {
        // status is forwarded as given; this layer does not check it.
        Call<AckResponse> call = liveService.sendAck(siteId, streamName, status);
        call.enqueue(callback);
    }

    public void createChatRoom(String siteId, String ownerId, String streamName, ResultCallback<ChatRoomModel> callback) {
        Call<ChatRoomModel> call = liveService.createChatRoom(siteId, ownerId, streamName);
        call.enqueue(callback);
    }

    public void getChatRoomMember(String streamName, String siteId, ResultCallback<LiveRoomInfo> callback) {
        // The parameters arrive as (streamName, siteId) but are passed to the service in its
        // (siteId, streamName) order.
        Call<LiveRoomInfo> call = liveService.getMemberList(siteId, streamName);
        call.enqueue(callback);
    }

    public void userJoin(String siteId, String roomId, String memberId, ResultCallback<Void> callback) {
        // Join and leave return no body, so the callback receives only success or failure.
        Call<Void> call = liveService.onUserJoin(siteId, roomId, memberId);
        call.enqueue(callback);
    }

    public void userLeave(String siteId, String roomId, String memberId, ResultCallback<Void> callback) {
        Call<Void> call = liveService.onUserLeave(siteId, roomId, memberId);
        call.enqueue(callback);
    }

    public void setSceneConfig(String siteId, String streamName, String sceneName, String introduce, ResultCallback<Void> callback) {
        // LiveRecordMsgActivity passes the broadcast title as sceneName and the introduction text
        // as introduce.
        liveService.setSceneConfig(siteId, streamName, sceneName, introduce).enqueue(callback);
    }

    public void getSceneConfig(String siteId, String streamName, ResultCallback<SceneInfo> callback) {
        liveService.getSceneConfig(siteId, streamName).enqueue(callback);
    }

    public void getAppSign(ResultCallback<AppSign> callback) {
        // Takes no arguments; the signature is requested as it is.
        liveService.getAppSign().enqueue(callback);
    }

    public void setVideoUrl(String siteId, String streamName, String videoUrl, ResultCallback<Void> callback) {
        // Sends the archived video address for the stream; the response carries no body.
        liveService.setVideoUrl(siteId, streamName, videoUrl).enqueue(callback);
    }

    public void getRoomInfo(String siteId, String streamName, ResultCallback<LiveVideoInfo> callback) {
        // Requests the same endpoint path as getChatRoomMember, but parses the reply as
        // LiveVideoInfo instead of LiveRoomInfo.
        liveService.getRoomInfo(siteId, streamName).enqueue(callback);
    }
}

package lib.kuaizhan.sohu.com.livemodule.live.service;

import java.util.List;

import lib.kuaizhan.sohu.com.livemodule.live.data.model.AckResponse;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.AppSign;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ChatRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveStream;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveVideoInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.SceneInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 视频直播相关接口
 */

@SuppressWarnings("WeakerAccess")
public interface LiveService {
    // 获取直播列表
    @GET("/live/store/stream/list/all")
    Call<List<LiveData>> getLiveList(@Query("siteId") String siteId, @Query("offset")Integer offset);

    // 校验想创建直播的用户是否有直播权限
    @GET("/live/store/zhibo/validPhone")
    Call<ValidRoom> checkUserLive(@Query("siteId") String siteId, @Query("phone") String phone);

    // 检验站点的直播权限
    @GET("/live/store/zhibo/validSite")
    Call<ValidRoom> checkSiteLive(@Query("siteId")String siteId);

    // 开启视频直播，获得pushUrl
    @FormUrlEncoded
    @POST("/live/store/stream/create")
    Call<LiveStream> createStream(@Field("siteId") String siteId, @Field("liveType")String liveType);

    // 上传推流状态确认信息
    @FormUrlEncoded
    @POST("/live/store/stream/ack")
    Call<AckResponse> sendAck(@Field("siteId") String siteId, @Field("streamName")String streamName,
                              @Field("status")String status);

    // 创建直播聊天室
    @FormUrlEncoded
    @POST("/live/store/chat/room/create")
    Call<ChatRoomModel> createChatRoom(@Field("siteId") String siteId, @Field("ownerId")String ownerId,
                                       @Field("streamName")String streamName);

    // 获取聊天室成员
    @GET("/live/store/stream/scene/room")
    Call<LiveRoomInfo> getMemberList(@Query("siteId") String siteId, @Query("streamName")String streamName);

    // 用户加入直播房间
    @FormUrlEncoded
    @POST("/live/store/chat/room/join")
    Call<Void> onUserJoin(@Field("siteId") String siteId, @Field("roomId")String roomId,
                          @Field("memberId")String memberId);

    // 用户离开直播房间
    @FormUrlEncoded
    @POST("/live/store/chat/room/leave")
    Call<Void> onUserLeave(@Field("siteId") String siteId, @Field("roomId")String roomId,
                           @Field("memberId")String memberId);

    // 设置场景直播使用的配置
    @FormUrlEncoded
    @POST("/live/store/stream/scene/config")
    Call<Void> setSceneConfig(@Field("siteId") String siteId, @Field("streamName") String streamName,
                                                                @Field("sceneName") String sceneName, @Field("introduce") String introduce);

    // 获取场景直播使用的配置
    @GET("/live/store/stream/scene/config")
    Call<SceneInfo> getSceneConfig(@Query("siteId") String siteId, @Query("streamName") String streamName);

    // 获取签名
    @GET("/live/qcloud/appsign")
    Call<AppSign> getAppSign();

    // 设置视频存档的Url
    @FormUrlEncoded
    @POST("/live/store/stream/scene/videoUrl")
    Call<Void> setVideoUrl(@Field("siteId") String siteId, @Field("streamName")String streamName, @Field("videoUrl")String videoUrl);

    // 获取直播存档房间信息
    @GET("/live/store/stream/scene/room")
    Call<LiveVideoInfo> getRoomInfo(@Query("siteId") String siteId, @Query("streamName")String streamName);

}

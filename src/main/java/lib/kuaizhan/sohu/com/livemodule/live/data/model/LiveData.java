/*
 * Gson-filled, read-only record of one live entry: private fields with getters, where pullUrl is
 * exposed only through getRTMPPullUrl.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 直播列表中的一项
 */
public class LiveData {
    private String siteId;
    private String streamName;
    private String ownerId;
    private String roomId;
    private int status;
    private String videoUrl;
    private String pullUrl;
    private long createdAt;
    private long lastActive;

    public String getSiteId() {
        return siteId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getStatus() {
        return status;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getLastActive() {
        return lastActive;
    }

    /**
     * 拉流地址转为rtmp地址：http:// 换成 rtmp://，去掉 .m3u8
     */
    public String getRTMPPullUrl() {
        if (pullUrl == null) {
            return null;
        }
        return pullUrl.replace("http://", "rtmp://").replace(".m3u8", "");
    }
}

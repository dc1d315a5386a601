/*
 * Gson-filled, read-only record of an archived room, read through getters. Unlike LiveData,
 * getPullUrl returns the pull url unchanged with no rtmp conversion, and status is 0 when the
 * response omits it.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 直播存档房间信息
 */
public class LiveVideoInfo {
    private String ownerId;
    private String roomId;
    private String streamName;
    private int status;
    private String videoUrl;
    private String pullUrl;

    public String getOwnerId() {
        return ownerId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getStreamName() {
        return streamName;
    }

    public int getStatus() {
        return status;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPullUrl() {
        return pullUrl;
    }
}

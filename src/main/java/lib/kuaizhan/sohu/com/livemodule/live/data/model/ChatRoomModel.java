/*
 * One public field, roomId, which stays null when the response lacks it.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 创建聊天室的返回结果
 */
public class ChatRoomModel {
    public String roomId;
}

/*
 * Exposes only the members list, which is null when the response has no members key.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import java.util.List;

/**
 * 直播房间信息，只读取成员列表
 */
public class LiveRoomInfo {
    private List<String> members;

    public List<String> getMembers() {
        return members;
    }
}

/*
 * One boolean, valid, which stays false when the response omits it.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 直播权限校验结果
 */
public class ValidRoom {
    public boolean valid;
}

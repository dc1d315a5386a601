/*
 * One public field, mobile, which is null when the response omits it.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 当前登录用户的信息，只读取手机号
 */
public class LiveUserDetail {
    public String mobile;
}

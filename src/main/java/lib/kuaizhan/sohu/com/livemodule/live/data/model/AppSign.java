/*
 * Gson-filled holder whose only field, sign, is read through getSign and stays null when the
 * response lacks it.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

/**
 * 上传视频使用的签名
 */
public class AppSign {
    private String sign;

    public String getSign() {
        return sign;
    }
}

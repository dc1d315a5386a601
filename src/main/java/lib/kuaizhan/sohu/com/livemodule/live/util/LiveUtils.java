/*
 * Small helpers for the live module: reading the stored user id, fetching a user's extra profile
 * through SiteApi, and formatting a duration as a time string. The profile fetch reports success
 * and both kinds of failure through one callback.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

import retrofit2.Response;

public class LiveUtils {

    public interface UserInfoCallBack {
        void onGetUserInfo(UserOtherInfo info);
    }

    public static String getUserId(Context context) {
        // Returns an empty string, not null, when no id is stored.
        return SharedPreferencesUtils.getString(context, "user_id", "");
    }

    /**
     * 获取用户信息，失败时回调null；callBack可为null
     */
    public static void getUserInfo(String userId, final UserInfoCallBack callBack) {
        // The call returns before the result arrives; the callback runs later, from
        // ResultCallback.
        SiteApi.getInstance().getUserExtraInfo(userId).enqueue(new ResultCallback<UserOtherInfo>() {
            @Override
            protected void onSuccess(UserOtherInfo data) {
                if (callBack != null) {
                    callBack.onGetUserInfo(data);
                }
            }

            // A non-success response and a request that never completed both report null, so
            // callers cannot tell them apart.
            @Override
            protected void onResponseFailure(Response<UserOtherInfo> response) {
                if (callBack != null) {
                    callBack.onGetUserInfo(null);
                }
            }

            @Override
            protected void onRequestFailure(Throwable t) {
                if (callBack != null) {
                    callBack.onGetUserInfo(null);
                }
            }
        });
    }

    /**
     * 格式化一段时长（毫秒），按UTC计算，如 3723000 -> "01:02:03"
     */
    public static String formatDate(String pattern, long millis) {
        // Treating the millis as an instant in UTC makes the hour fields count elapsed time; in a
        // local zone the value would be shifted by the zone offset. With "HH:mm:ss", durations of
        // 24 hours or more wrap around, since HH rolls over at 24.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}

/*
 * Retrofit description of two GET endpoints relative to the base url. Each argument goes out as a
 * query parameter, for example api/v1/user/session?sessionId=..., and Retrofit leaves out a
 * parameter whose value is null.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.site;

import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SiteService {

    @GET("api/v1/user/session")
    Call<UserInfo> getUserId(@Query("sessionId") String sessionId);

    @GET("api/v1/user/info")
    Call<UserOtherInfo> getUserExtraInfo(@Query("userId") String userId);
}

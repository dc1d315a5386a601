/*
 * Lazily builds one Retrofit client for the site's own API and exposes its two calls, each
 * returned as an unstarted Call for the caller to enqueue or execute. Gson converts the bodies and
 * callbacks run on the main thread.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.site;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.network.MainThreadExecutor;
import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SiteApi {
    private static SiteApi sInstance;

    private SiteService mSiteService;

    private SiteApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApplicationProxy.getInstance().mHomeUrl + "/")
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                .callbackExecutor(new MainThreadExecutor())
                .build();
        mSiteService = retrofit.create(SiteService.class);
    }

    public static synchronized SiteApi getInstance() {
        if (sInstance == null) {
            sInstance = new SiteApi();
        }
        return sInstance;
    }

    public Call<UserInfo> getUserId(String sessionId) {
        return mSiteService.getUserId(sessionId);
    }

    public Call<UserOtherInfo> getUserExtraInfo(String userId) {
        return mSiteService.getUserExtraInfo(userId);
    }
}

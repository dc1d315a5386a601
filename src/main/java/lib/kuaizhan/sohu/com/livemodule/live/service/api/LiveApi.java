/*
 * Lazily builds one Retrofit client and exposes a single generated LiveService through
 * getLiveService. Its base url is ApplicationProxy's home url plus the trailing "/" that Retrofit
 * requires. That url is read only at the first getInstance, so the home url must be set before
 * then and later changes are not seen; a null home url gives "null/", which Retrofit rejects.
 */
package lib.kuaizhan.sohu.com.livemodule.live.service.api;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.network.MainThreadExecutor;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.livemodule.live.service.LiveService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 直播接口的Retrofit实例，基于站点主页地址，回调在主线程
 */
public class LiveApi {
    private static LiveApi sInstance;

    private LiveService mLiveService;

    private LiveApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApplicationProxy.getInstance().mHomeUrl + "/")
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                .callbackExecutor(new MainThreadExecutor())
                .build();
        mLiveService = retrofit.create(LiveService.class);
    }

    public static synchronized LiveApi getInstance() {
        if (sInstance == null) {
            sInstance = new LiveApi();
        }
        return sInstance;
    }

    public LiveService getLiveService() {
        return mLiveService;
    }
}

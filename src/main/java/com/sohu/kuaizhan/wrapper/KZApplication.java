/*
 * Application entry point that loads the bundled configuration on create and copies it into its
 * own public fields and into the shared ApplicationProxy, which other code reads for the site id,
 * home url and app name. A stored token becomes the proxy cookie, and a WeChat API object is
 * created and registered only when a WeChat app id is configured. getInstance returns the instance
 * set in onCreate, so it is null until the application has been created.
 */
package com.sohu.kuaizhan.wrapper;

import android.app.Application;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.utils.AccountUtils;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

public class KZApplication extends Application {
    private static KZApplication sInstance;

    public String mSiteId;
    public String mHomeUrl;
    public String mClubUrl;
    public boolean isExternalLink;
    public IWXAPI mWxApi;
    public SendAuth.Resp mWxResp;

    public static KZApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        ConfigManager.getInstance().load(this);
        applyConfig();
    }

    public void applyConfig() {
        // Requires a loaded config, since ConfigManager.load leaves mConfig null when the asset
        // cannot be read; shareConfig must also be present for the WeChat check further down.
        ConfigManager.Config config = ConfigManager.getInstance().mConfig;
        mSiteId = config.siteId;
        mHomeUrl = config.homeUrl;
        mClubUrl = config.clubUrl;
        isExternalLink = config.isExternalLink;

        ApplicationProxy proxy = ApplicationProxy.getInstance();
        proxy.mSiteId = config.siteId;
        proxy.mHomeUrl = config.homeUrl;
        proxy.mAppName = config.appName;
        // A session kept from an earlier run stays signed in.
        String token = SharedPreferencesUtils.getString(this, "access_token", "");
        if (!TextUtils.isEmpty(token)) {
            // Example: a stored token "abc" gives the cookie string "KZ_SESSION=abc".
            proxy.mCookie = AccountUtils.SESSION_NAME + "=" + token;
        }

        String weiXinId = config.shareConfig.weiXinId;
        if (!TextUtils.isEmpty(weiXinId)) {
            mWxApi = WXAPIFactory.createWXAPI(this, weiXinId, true);
            mWxApi.registerApp(weiXinId);
        } else {
            mWxApi = null;
        }
    }
}

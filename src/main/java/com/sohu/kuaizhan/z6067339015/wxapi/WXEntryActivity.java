/*
 * Takes the intent WeChat sends back to the app, hands it to the application-wide WeChat API
 * object if a WeChat id is configured, keeps a login response on the application singleton, and
 * then closes.
 */
package com.sohu.kuaizhan.z6067339015.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.z6067339015.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent format is set before super.onCreate and setContentView, so it applies
        // from the start of a screen that closes at once.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        handleWXResp(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the newest WeChat callback.
        setIntent(intent);
        handleWXResp(intent);
    }

    private void handleWXResp(Intent intent) {
        // With an empty or missing WeChat id, the SDK never sees the intent and the activity just
        // finishes.
        if (!TextUtils.isEmpty(ConfigManager.getInstance().mConfig
                .shareConfig.weiXinId)) {
            KZApplication.getInstance().mWxApi.handleIntent(intent,
                    new IWXAPIEventHandler() {
                        // 微信发送请求到第三方应用时，会回调到该方法
                        @Override
                        public void onReq(BaseReq baseReq) {}
                        // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
                        @Override
                        public void onResp(BaseResp baseResp) {
                            //微信登录
                            if (baseResp instanceof SendAuth.Resp) {
                                // Only login responses are kept, and each one overwrites the last.
                                // Other responses and all incoming requests are ignored.
                                KZApplication.getInstance().mWxResp =
                                        (SendAuth.Resp) baseResp;
                            }
                        }
                    });
        }
        finish();
    }
}

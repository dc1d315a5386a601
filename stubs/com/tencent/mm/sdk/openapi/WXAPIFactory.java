// Stand-in for the chat app sign-in SDK's api factory: handleIntent turns a response intent into its BaseResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return !TextUtils.isEmpty(id);
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only intents carrying these stub extras are handled here, not intents sent back
                // by the chat app.
                if (intent == null || !intent.hasExtra("wx_command_type")) {
                    return false;
                }
                int type = intent.getIntExtra("wx_command_type", 0);
                BaseResp resp;
                if (type == 1) {
                    SendAuth.Resp authResp = new SendAuth.Resp();
                    authResp.code = intent.getStringExtra("wx_auth_code");
                    authResp.state = intent.getStringExtra("wx_auth_state");
                    resp = authResp;
                } else {
                    resp = new BaseResp(type);
                }
                resp.errCode = intent.getIntExtra("wx_err_code", 0);
                if (handler != null) {
                    handler.onResp(resp);
                }
                return true;
            }
        };
    }
}

/*
 * Checks that WXEntryActivity stores a WeChat response in KZApplication.mWxResp only when the
 * intent's command type is 1 and a WeChat id is configured, and that the activity finishes either
 * way. A second intent of type 2, sent to the running activity, becomes its intent but leaves the
 * stored response alone. An empty id, applied through applyConfig, makes even a type 1 response be
 * ignored.
 */
package com.sohu.kuaizhan.z6067339015.wxapi;

import android.content.Intent;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** WeChat responses reach KZApplication only as login responses, and only with a WeChat id. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void keepsLoginResponseOnlyWithWeChatIdAndAlwaysFinishes() {
        KZApplication app = KZApplication.getInstance();
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, response(1, "code1")).setup();
        assertTrue(controller.get().isFinishing());
        // Code, state and error code are all copied from the extras; -2 is kept as given.
        assertEquals("code1", app.mWxResp.code);
        assertEquals("state", app.mWxResp.state);
        assertEquals(-2, app.mWxResp.errCode);

        Intent share = response(2, "code2");
        controller.newIntent(share);
        assertSame(share, controller.get().getIntent());
        assertEquals("code1", app.mWxResp.code);

        app.mWxResp = null;
        ConfigManager.getInstance().mConfig.shareConfig.weiXinId = "";
        app.applyConfig();
        WXEntryActivity ignoring = Robolectric.buildActivity(WXEntryActivity.class, response(1, "code3")).setup().get();
        assertTrue(ignoring.isFinishing());
        assertNull(app.mWxResp);
    }

    /**
     * Builds an intent with the extras the activity reads: command type, error code -2, auth code,
     * and state "state".
     */
    private static Intent response(int type, String code) {
        return new Intent().putExtra("wx_command_type", type).putExtra("wx_err_code", -2)
                .putExtra("wx_auth_code", code).putExtra("wx_auth_state", "state");
    }
}

/*
 * Reads config.json from the app assets through the shared Gson into a Config object, which
 * KZApplication then copies into its fields. An I/O failure is logged and leaves mConfig
 * unchanged, so it stays null if no earlier load succeeded. Gson's own parse errors are runtime
 * exceptions and are not caught here.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

public class ConfigManager {
    private static final String CONFIG_FILE = "config.json";
    private static ConfigManager sInstance;

    public Config mConfig;

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    public void load(Context context) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8");
            mConfig = GsonHelper.getInstance().fromJson(reader, Config.class);
        } catch (IOException e) {
            LogUtils.e("ConfigManager", "load " + CONFIG_FILE + " failed: " + e.getMessage());
        } finally {
            // The reader is null when opening the asset failed. Errors from close are ignored
            // because mConfig has already been set by then.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Gson matches fields to JSON keys by name, so a key missing from the file leaves its field
     * null or false.
     */
    public static class Config {
        public String siteId;
        public String homeUrl;
        public String clubUrl;
        public boolean isExternalLink;
        public String appName;
        public ShareConfig shareConfig;
    }

    public static class ShareConfig {
        public String weiXinId;
    }
}

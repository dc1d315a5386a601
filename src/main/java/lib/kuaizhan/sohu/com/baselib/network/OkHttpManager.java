/*
 * Lazily created holder of one shared OkHttpClient for page requests. Neither same-scheme
 * redirects nor redirects between http and https are followed, so the caller receives a 3xx
 * response exactly as the server sent it.
 */
package lib.kuaizhan.sohu.com.baselib.network;

import okhttp3.OkHttpClient;

public class OkHttpManager {
    private static OkHttpManager sInstance;

    private OkHttpClient mPageClient;

    private OkHttpManager() {
        // Page requests read 302 answers themselves, so redirects are not followed.
        mPageClient = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
    }

    public static synchronized OkHttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpManager();
        }
        return sInstance;
    }

    public OkHttpClient getPageClient() {
        return mPageClient;
    }
}

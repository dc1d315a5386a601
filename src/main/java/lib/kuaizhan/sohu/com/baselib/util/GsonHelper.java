/*
 * Lazily creates one default Gson, guarded by the class lock, that config loading and both
 * Retrofit converters share.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import com.google.gson.Gson;

public class GsonHelper {
    private static Gson sGson;

    public static synchronized Gson getInstance() {
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson;
    }
}

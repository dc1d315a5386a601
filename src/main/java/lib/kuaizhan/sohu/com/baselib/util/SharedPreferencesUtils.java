/*
 * Reads and writes single values in the app-private preferences file "kuaizhan". Each write or
 * remove is a separate edit committed synchronously, and it returns whether the change reached
 * storage. A caller on the main thread therefore waits for the disk write. Reads return defValue
 * when the key is absent.
 */
package lib.kuaizhan.sohu.com.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    private static final String NAME = "kuaizhan";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return getPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Removing a key that is absent still commits and leaves the stored values as they were.
     */
    public static boolean remove(Context context, String key) {
        return getPreferences(context).edit().remove(key).commit();
    }
}

/*
 * Watches connectivity changes through one static broadcast receiver registered on the application
 * context, and reports each change to a listener as one of three integer states. registerNetState
 * replaces any earlier receiver, so at most one listener is active at a time.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态监听。状态：0 无网络，1 WiFi，2 移动网络
 */
public class NetStateUtil {
    private static final int NET_NONE = 0;
    private static final int NET_WIFI = 1;
    private static final int NET_MOBILE = 2;

    /**
     * The only registered receiver, or null. registerNetState and unregisterNetState share it.
     */
    private static BroadcastReceiver sReceiver;

    public interface NetChangeListener {
        void onNetStateChange(int state);
    }

    public static void registerNetState(Context context, final NetChangeListener listener) {
        // 重复注册时先注销上一个接收器
        unregisterNetState(context);
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (listener != null) {
                    // The state is read fresh from ConnectivityManager on every broadcast, not
                    // from the intent extras.
                    listener.onNetStateChange(getNetState(context));
                }
            }
        };
        // Both register and unregister go through the application context, so the pair matches
        // whichever context the callers pass in.
        context.getApplicationContext().registerReceiver(sReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterNetState(Context context) {
        if (sReceiver != null) {
            context.getApplicationContext().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    private static int getNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        // Any connected type other than WiFi is reported as mobile.
        return NET_MOBILE;
    }
}

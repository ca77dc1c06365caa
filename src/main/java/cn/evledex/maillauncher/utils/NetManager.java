/*
 * Reports whether the active network is connected; with no active network ConnectivityManager
 * returns null, which counts as unavailable.
 */
package cn.evledex.maillauncher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetManager {
    public static boolean isNetAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

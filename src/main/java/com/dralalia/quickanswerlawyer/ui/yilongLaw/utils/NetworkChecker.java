/*
 * Reports the current connection: none when there is no ConnectivityManager, no active network, or
 * a network that isn't connected; wifi for Wi-Fi; and apn for any other connected network type.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    public static NetworkType networkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.none;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.wifi : NetworkType.apn;
    }
}

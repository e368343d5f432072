/*
 * Keeps one process-wide receiver for connectivity broadcasts, registered on the application
 * context, plus a static observer list. On each broadcast it reads the active network once. It
 * then calls onNetConnected with that network's type on every observer, or onNetDisConnect when
 * there is no network or it is not connected. Observers stay listed until removeObserver, whether
 * or not the receiver is registered.
 */
package com.dralalia.xldutils.netstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for connectivity changes while registered and tells every registered observer.
 */
public class NetStateReceiver extends BroadcastReceiver {
    private static final List<NetChangeObserver> sObservers = new ArrayList<>();
    private static NetStateReceiver sReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Iterates over a copy, so an observer may add or remove observers inside its callback
        // without a ConcurrentModificationException.
        for (NetChangeObserver observer : new ArrayList<>(sObservers)) {
            if (info != null && info.isConnected()) {
                observer.onNetConnected(info.getType());
            } else {
                observer.onNetDisConnect();
            }
        }
    }

    public static void registerObserver(NetChangeObserver observer) {
        // Null and duplicate observers are ignored, so each observer is told once per broadcast.
        if (observer != null && !sObservers.contains(observer)) {
            sObservers.add(observer);
        }
    }

    public static void removeObserver(NetChangeObserver observer) {
        sObservers.remove(observer);
    }

    public static void registerNetworkStateReceiver(Context context) {
        // Repeat calls are ignored while a receiver is registered.
        if (sReceiver == null) {
            sReceiver = new NetStateReceiver();
            context.getApplicationContext().registerReceiver(sReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void unRegisterNetworkStateReceiver(Context context) {
        if (sReceiver != null) {
            context.getApplicationContext().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }
}

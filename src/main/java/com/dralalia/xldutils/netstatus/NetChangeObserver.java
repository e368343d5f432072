package com.dralalia.xldutils.netstatus;

/**
 * Told by {@link NetStateReceiver} when the connection comes or goes.
 */
public class NetChangeObserver {

    /** type: the ConnectivityManager TYPE_* of the active network. */
    public void onNetConnected(int type) {
    }

    public void onNetDisConnect() {
    }
}

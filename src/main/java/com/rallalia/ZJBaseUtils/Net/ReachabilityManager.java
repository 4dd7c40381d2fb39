/*
 * Tracks network reachability through one shared instance. register reads the current state into
 * connected, then subscribes to the system's default-network callbacks. On each availability or
 * loss, changed re-reads the type with getNetworkType, updates connected, and passes both to
 * whichever listener is set at that moment. isConnected only follows changes after register has
 * been called, while getNetworkType works on its own without the instance.
 */
package com.rallalia.ZJBaseUtils.Net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

/**
 * Network reachability: the current network type, and a listener told when it changes.
 */
public class ReachabilityManager {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    public static final int NETWORK_WIFI = 2;
    public static final int NETWORK_OTHER = 3;

    public interface NetworkCallback {
        void onNetworkChanged(Boolean isConnected, int networkType);
    }

    private static ReachabilityManager instance;
    private NetworkCallback listener;
    /**
     * Volatile because the system callbacks write it on their own thread while callers read it
     * elsewhere.
     */
    private volatile boolean connected;

    public static synchronized ReachabilityManager getInstance() {
        if (instance == null) {
            instance = new ReachabilityManager();
        }
        return instance;
    }

    /** NETWORK_NONE, NETWORK_MOBILE, NETWORK_WIFI, or NETWORK_OTHER for any other connection. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setListener(NetworkCallback listener) {
        this.listener = listener;
    }

    /** Reads the current state, then follows the default network and tells the listener. */
    public void register(Context context) {
        final Context appContext = context.getApplicationContext();
        // Seeds the state before subscribing, so isConnected is correct even if no callback ever
        // fires.
        connected = getNetworkType(appContext) != NETWORK_NONE;
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // registerDefaultNetworkCallback needs API level 24.
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                changed(appContext);
            }

            @Override
            public void onLost(Network network) {
                changed(appContext);
            }
        });
    }

    private void changed(Context context) {
        int type = getNetworkType(context);
        // Losing the only network, for example, sends onNetworkChanged(false, NETWORK_NONE), that
        // is (false, 0).
        connected = type != NETWORK_NONE;
        // Read once so that a listener swapped or cleared meanwhile cannot pass the null check and
        // then be null at the call.
        NetworkCallback callback = listener;
        if (callback != null) {
            callback.onNetworkChanged(connected, type);
        }
    }
}

/*
 * Reports connectivity to an Observer from two sources that run side by side. The constructor
 * records the active network's type and registers for the connectivity broadcast; the broadcast
 * handler reports only when the derived type differs from the stored one. On API 21 and up a
 * network callback also reports each network that becomes available or is lost, identified by a
 * long handle. destroy unregisters both registrations.
 */
package com.ixnefen.webrtc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

/**
 * Watches connectivity: reports each change of the connection type from the connectivity
 * broadcast, and on API 21 and up each network that connects or disconnects.
 */
public class NetworkMonitorAutoDetect extends BroadcastReceiver {

    public enum ConnectionType {
        CONNECTION_UNKNOWN, CONNECTION_ETHERNET, CONNECTION_WIFI, CONNECTION_MOBILE, CONNECTION_NONE
    }

    public static class NetworkInformation {
        public final ConnectionType type;
        public final long handle;

        NetworkInformation(ConnectionType type, long handle) {
            this.type = type;
            this.handle = handle;
        }

        @Override
        public String toString() {
            return "NetworkInformation{type=" + type + ", handle=" + handle + "}";
        }
    }

    public interface Observer {
        void onConnectionTypeChanged(ConnectionType newConnectionType);

        void onNetworkConnect(NetworkInformation networkInfo);

        void onNetworkDisconnect(long networkHandle);
    }

    private final Observer observer;
    private final Context context;
    private final ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * The last type reported, or the starting one. onReceive compares against it to drop
     * broadcasts that keep the same type.
     */
    private ConnectionType connectionType;

    public NetworkMonitorAutoDetect(Observer observer, Context context) {
        this.observer = observer;
        this.context = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeded before registering, so the broadcast delivered right after registration matches
        // and is not reported.
        connectionType = typeOf(connectivityManager.getActiveNetworkInfo());
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerNetworkCallback();
        }
    }

    public void destroy() {
        context.unregisterReceiver(this);
        // Null below API 21 or after an earlier destroy, in which case there is no callback to
        // unregister.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    /**
     * The sticky broadcast on registration, and any other that keeps the type, is not reported.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionType type = typeOf(connectivityManager.getActiveNetworkInfo());
        if (type != connectionType) {
            connectionType = type;
            observer.onConnectionTypeChanged(type);
        }
    }

    @SuppressWarnings("deprecation")
    private static ConnectionType typeOf(NetworkInfo info) {
        // No active network, or one that is not yet connected, counts as none.
        if (info == null || !info.isConnected()) {
            return ConnectionType.CONNECTION_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.CONNECTION_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return ConnectionType.CONNECTION_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return ConnectionType.CONNECTION_MOBILE;
            // Any other transport type, such as Bluetooth or VPN, maps to unknown.
            default:
                return ConnectionType.CONNECTION_UNKNOWN;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("MissingPermission")
    private void registerNetworkCallback() {
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The type is read through getNetworkInfo. If that returns null for this network,
                // typeOf reports CONNECTION_NONE.
                observer.onNetworkConnect(new NetworkInformation(
                        typeOf(connectivityManager.getNetworkInfo(network)), handleOf(network)));
            }

            @Override
            public void onLost(Network network) {
                observer.onNetworkDisconnect(handleOf(network));
            }
        };
        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder().build(), networkCallback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static long handleOf(Network network) {
        // On API 23 and up the platform handle is used. Before that, the Network's toString text
        // is parsed as a long to serve as the handle.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? network.getNetworkHandle() : Long.parseLong(network.toString());
    }
}

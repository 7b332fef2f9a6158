/*
 * Checks the connection type reports that NetworkMonitorAutoDetect sends its observer when the
 * active network changes. Each step sets Robolectric's active network info, sends the connectivity
 * broadcast and runs the main looper, so the monitor's receiver handles each change before the
 * next step begins.
 */
package com.ixnefen.webrtc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The room re-pushes on reconnect: a change of connection type is reported once, losing it as NONE. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkMonitorAutoDetectTest {

    @Test
    public void reportsEachChangeOfConnectionTypeOnce() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only connection type changes are recorded; the connect and disconnect reports are
        // ignored here.
        final List<NetworkMonitorAutoDetect.ConnectionType> types = new ArrayList<>();
        NetworkMonitorAutoDetect monitor = new NetworkMonitorAutoDetect(new NetworkMonitorAutoDetect.Observer() {
            @Override
            public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType newConnectionType) {
                types.add(newConnectionType);
            }

            @Override
            public void onNetworkConnect(NetworkMonitorAutoDetect.NetworkInformation networkInfo) {
            }

            @Override
            public void onNetworkDisconnect(long networkHandle) {
            }
        }, context);

        // ShadowNetworkInfo.newInstance takes the detailed state, network type, subtype,
        // availability and state; between the steps only the two states change.
        setNetwork(cm, context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The same disconnected info a second time must not produce a second report.
        setNetwork(cm, context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        setNetwork(cm, context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The monitor is destroyed before the assert; the looper runs have already delivered every
        // report.
        monitor.destroy();

        // The two disconnected steps yield one CONNECTION_NONE, and the connected Wi-Fi step
        // yields CONNECTION_WIFI.
        assertEquals("[CONNECTION_NONE, CONNECTION_WIFI]", types.toString());
    }

    private static void setNetwork(ConnectivityManager cm, Context context, NetworkInfo info) {
        shadowOf(cm).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Until the main looper runs, the broadcast has not reached the receiver, and the next
        // step would replace the info first.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

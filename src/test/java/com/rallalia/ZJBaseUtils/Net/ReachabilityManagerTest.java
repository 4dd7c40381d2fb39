/*
 * Checks how ReachabilityManager maps the active network to an int code: mobile 1, Wi-Fi 2,
 * Ethernet 3, and 0 for none or disconnected. It also checks its change listener. The singleton is
 * registered with the shadow ConnectivityManager. The test then fires onAvailable on every
 * registered network callback to simulate a network coming up, and expects the listener to receive
 * connected true with the Wi-Fi code.
 */
package com.rallalia.ZJBaseUtils.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReachabilityManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Installs a shadow active NetworkInfo whose detailed and coarse states both follow connected,
     * then reads the code back. The info stays installed after the helper returns.
     */
    private int typeWith(int type, boolean connected) {
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return ReachabilityManager.getNetworkType(app);
    }

    @Test
    public void networkTypesAndChanges() {
        assertEquals(2, typeWith(ConnectivityManager.TYPE_WIFI, true));
        assertEquals(1, typeWith(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals(3, typeWith(ConnectivityManager.TYPE_ETHERNET, true));
        // A Wi-Fi network that is not connected still counts as 0.
        assertEquals(0, typeWith(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(0, ReachabilityManager.getNetworkType(app));

        List<Object[]> changes = new ArrayList<>();
        ReachabilityManager reachability = ReachabilityManager.getInstance();
        reachability.setListener((isConnected, type) -> changes.add(new Object[]{isConnected, type}));
        reachability.register(app);
        // Just before register, the active network was set to null, so the state reads as
        // disconnected.
        assertFalse(reachability.isConnected());

        // The active network is set before the callbacks fire, so Wi-Fi is connected when the
        // manager handles them.
        typeWith(ConnectivityManager.TYPE_WIFI, true);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            // The Network argument is null, so the assertions below pass only if the state comes
            // from the active network set above.
            callback.onAvailable(null);
        }
        assertTrue(reachability.isConnected());
        assertEquals(true, changes.get(0)[0]);
        assertEquals(2, changes.get(0)[1]);
    }
}

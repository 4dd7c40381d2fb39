/*
 * Drives PermissionsUtil's runtime permission requests on a Robolectric activity. A request adds a
 * fragment tagged zj_permission_request. The test answers through that fragment's
 * onRequestPermissionsResult and expects the listener to hear granted or denied with the
 * permission list, and the fragment to remove itself. When every permission is already held, the
 * listener is called at once with no fragment round trip. For camera, the check method gives 0
 * before any answer and -1 after a denial; for held location permissions it gives 1.
 */
package com.rallalia.ZJBaseUtils.Permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {
    private Activity activity;
    /**
     * Records listener calls in order, so later assertions can index them.
     */
    private final List<String> heard = new ArrayList<>();
    private final PermissionsUtil.RequestPermissionLisener listener = new PermissionsUtil.RequestPermissionLisener() {
        @Override
        public void onGranted(List<String> permissions, boolean isHasShowRationale) {
            heard.add("granted " + permissions);
        }

        @Override
        public void onDenied(List<String> permissions, boolean isHasShowRationale) {
            heard.add("denied " + permissions);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Simulates the system's reply. The fragment must exist, or the call throws on null. Once
     * pending transactions run, the fragment must have removed itself.
     */
    private void answer(String permission, int result) {
        Fragment request = activity.getFragmentManager().findFragmentByTag("zj_permission_request");
        request.onRequestPermissionsResult(0, new String[]{permission}, new int[]{result});
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("zj_permission_request"));
    }

    @Test
    public void grantedOnlyWhenEveryPermissionIs() {
        assertEquals(0, PermissionsUtil.checkCameraPermission(activity));
        PermissionsUtil.requestCamera(activity, listener);
        answer(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("denied [" + Manifest.permission.CAMERA + "]"), heard);
        assertEquals(-1, PermissionsUtil.checkCameraPermission(activity));

        PermissionsUtil.requestRecordAudio(activity, listener);
        answer(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
        assertEquals("granted [" + Manifest.permission.RECORD_AUDIO + "]", heard.get(1));

        // Already granted: the answer comes at once, without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionsUtil.requestLocation(activity, listener);
        // The list is fine then coarse, the reverse of the grant order, so the listener gets the
        // permissions in the order the request itself lists them.
        assertEquals("granted [" + Manifest.permission.ACCESS_FINE_LOCATION + ", "
                + Manifest.permission.ACCESS_COARSE_LOCATION + "]", heard.get(2));
        assertEquals(1, PermissionsUtil.checkLocationPermission(activity));
    }
}

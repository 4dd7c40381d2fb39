/*
 * Robolectric tests that call the XLXSystemPermissions bridge methods through engine and answer
 * each permission prompt by hand. A request leaves its reply without a result until answer passes
 * a result to the fragment tagged zj_permission_request; the test then reads the reply's code or
 * resolved value. The storage test shares state with the app through ZJUserStorage keys for the
 * first-time stamp and the refusal count, so it removes those keys first to make the outcome
 * independent of earlier runs. The last test switches shadow system services on and off and checks
 * the replies of the switch methods.
 */
package com.brirodor.Engine.API;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.brirodor.MainApplicationTest.engine;
import static com.brirodor.MainApplicationTest.js;
import static com.brirodor.MainApplicationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;

import com.brirodor.MainActivity;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.rallalia.ZJBaseUtils.System.ZJSystem;
import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XLXSystemPermissionsTest {
    /**
     * Short names for the two storage permissions, which the album and externalStorage prompts ask
     * for together.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Answers the pending prompt for these permissions, as the user would. */
    static void answer(Activity activity, int result, String... permissions) {
        // On a grant, the shadow application's grants are updated first, so a permission check
        // made after the callback sees the permission as held; a denial leaves the grants
        // unchanged.
        if (result == PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        // onRequestPermissionsResult takes parallel arrays, so the results array gets one entry
        // per permission, all holding the same value.
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        // Request code 0 is passed. A prompt must be pending when this runs: with no fragment
        // under that tag, findFragmentByTag returns null and the call throws.
        activity.getFragmentManager().findFragmentByTag("zj_permission_request").onRequestPermissionsResult(0, permissions, results);
        // Runs the fragment transactions queued during the callback, so they take effect before
        // the test goes on.
        activity.getFragmentManager().executePendingTransactions();
    }

    /**
     * Reads the integer under "data" from a state check's reply, which must already hold a map
     * when engine returns.
     */
    private static int state(String method) {
        return ((ReadableMap) engine("XLXSystemPermissions." + method, "{}").value).getInt("data");
    }

    @Test
    public void requestsSucceedWhenGrantedAndFailWhenDenied() {
        MainActivity activity = start();
        // Clearing this key gives a known start for the gps requests; at the end the test expects
        // it to hold 1.
        ZJUserStorage.getInstance().remove("kPermissionsRequestGPS");
        // Before any prompt is answered, both checks give 1006. After a camera denial, the camera
        // check gives 1001, and after all grants both give 0.
        assertEquals(1006, state("checkCameraState"));
        assertEquals(1006, state("checkGpsState"));
        // Each row holds a bridge method name, then the permissions its prompt covers; gps and
        // album ask for two permissions at once.
        String[][] requests = {
                {"camera", Manifest.permission.CAMERA},
                {"contact", Manifest.permission.READ_CONTACTS},
                {"gps", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                {"microphone", Manifest.permission.RECORD_AUDIO},
                {"phoneState", Manifest.permission.READ_PHONE_STATE},
                {"album", READ, WRITE}};
        for (String[] request : requests) {
            // Drops the method name and keeps only the permissions, e.g. {"gps", FINE, COARSE}
            // becomes {FINE, COARSE}.
            String[] permissions = Arrays.copyOfRange(request, 1, request.length);
            CatalystInstance.Reply denied = engine("XLXSystemPermissions." + request[0], "{}");
            // The reply has no result while the prompt is open.
            assertNull(request[0], denied.resolved);
            answer(activity, PERMISSION_DENIED, permissions);
            // A denial rejects the reply with code -1001.
            assertEquals(request[0], "-1001", denied.code);
            if (request[0].equals("camera")) {
                assertEquals(1001, state("checkCameraState"));
            }
            // After a denial, the same method prompts again and resolves true once granted. Rows
            // run in order, so each later request runs with the earlier grants already held.
            CatalystInstance.Reply granted = engine("XLXSystemPermissions." + request[0], "{}");
            answer(activity, PERMISSION_GRANTED, permissions);
            assertEquals(request[0], true, granted.resolved);
        }
        assertEquals(0, state("checkCameraState"));
        assertEquals(0, state("checkGpsState"));
        assertEquals(1, ZJUserStorage.getInstance().getInt("kPermissionsRequestGPS"));
    }

    @Test
    public void externalStorageThrottleRefusalCountAndImeiRestore() {
        MainActivity activity = start();
        ZJUserStorage storage = ZJUserStorage.getInstance();
        // Removing both keys resets the daily throttle and the refusal count.
        storage.remove(XLXSystemPermissions.kPermissionStorageFirstTime);
        storage.remove(XLXSystemPermissions.kPermissionStorageCount);
        // Before any storage prompt, isReadStorage gives -7.
        assertEquals("-7", engine("XLXSystemPermissions.isReadStorage", "{}").code);

        // A refusal is counted; with isDaySingle the next prompt waits a day.
        CatalystInstance.Reply first = engine("XLXSystemPermissions.externalStorage", "{\"param\":{\"isDaySingle\":true}}");
        answer(activity, PERMISSION_DENIED, READ, WRITE);
        assertEquals("-1001", first.code);
        // One refusal leaves the count at 1.
        assertEquals(1, storage.getInt(XLXSystemPermissions.kPermissionStorageCount));
        // Within the day, a second isDaySingle request rejects at once; the next line confirms
        // that no prompt fragment was added.
        assertEquals("-1001", engine("XLXSystemPermissions.externalStorage", "{\"param\":{\"isDaySingle\":true}}").code);
        assertNull(activity.getFragmentManager().findFragmentByTag("zj_permission_request"));
        // After a refusal inside the day, isReadStorage reports -1001.
        assertEquals("-1001", engine("XLXSystemPermissions.isReadStorage", "{}").code);

        // A day later: one refusal is not enough for NoPermission, two are.
        storage.putLong(XLXSystemPermissions.kPermissionStorageFirstTime, System.currentTimeMillis() / 1000 - 3600 * 24 - 1);
        // Past the day, a single refusal gives -7 again.
        assertEquals("-7", engine("XLXSystemPermissions.isReadStorage", "{}").code);
        // Without isDaySingle the prompt is shown.
        CatalystInstance.Reply second = engine("XLXSystemPermissions.externalStorage", "{}");
        answer(activity, PERMISSION_DENIED, READ, WRITE);
        assertEquals("-1001", second.code);
        // After the second refusal, isReadStorage gives -1001.
        assertEquals("-1001", engine("XLXSystemPermissions.isReadStorage", "{}").code);

        // The device id backed up by saveIMEI comes back once storage is granted.
        File backup = new File(Environment.getExternalStorageDirectory(), "." + ZJSystem.getAppName(activity) + "/.IMEI");
        // Deleting the backup first makes saveIMEI write it again from this test's value.
        backup.delete();
        activity.getSharedPreferences(".IMEI", Context.MODE_PRIVATE).edit().putString("IMEI", "123456781234567").commit();
        // Only WRITE is granted here, so saveIMEI can write the backup while READ is still missing
        // for the prompt below.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        js().callMethod("XLXStorage", "saveIMEI", "[]");
        // Overwriting the preference makes the restore visible: only the backup still holds the
        // first value.
        activity.getSharedPreferences(".IMEI", Context.MODE_PRIVATE).edit().putString("IMEI", "other").commit();
        CatalystInstance.Reply granted = engine("XLXSystemPermissions.externalStorage", "{}");
        answer(activity, PERMISSION_GRANTED, READ, WRITE);
        assertEquals(true, granted.resolved);
        assertEquals("123456781234567", activity.getSharedPreferences(".IMEI", Context.MODE_PRIVATE).getString("IMEI", null));
        // Granting leaves the refusal count at 2.
        assertEquals(2, storage.getInt(XLXSystemPermissions.kPermissionStorageCount));
        // With both permissions held, externalStorage resolves without showing a prompt, so answer
        // is not called.
        assertEquals(true, engine("XLXSystemPermissions.externalStorage", "{}").resolved);
        assertEquals(true, engine("XLXSystemPermissions.isReadStorage", "{}").resolved);
    }

    @Test
    public void locationAndNotificationSwitches() {
        MainActivity activity = start();
        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, isOpenGPS rejects with -1003; turning on the network provider
        // alone is enough for it to resolve.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("-1003", engine("XLXSystemPermissions.isOpenGPS", "{}").code);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(engine("XLXSystemPermissions.isOpenGPS", "{}").resolved);

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Disabled notifications give -1001, enabled ones resolve.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals("-1001", engine("XLXSystemPermissions.isOpenNotification", "{}").code);
        shadowOf(notifications).setNotificationsEnabled(true);
        assertTrue(engine("XLXSystemPermissions.isOpenNotification", "{}").resolved);
    }
}

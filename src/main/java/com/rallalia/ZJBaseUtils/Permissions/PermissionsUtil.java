/*
 * Checks and requests Android runtime permissions. A request asks only for the permissions that
 * are missing. It first marks each one in the zj_permissions SharedPreferences so the check
 * methods can tell never-asked from refused. The system dialog is shown through a RequestFragment
 * added to the Activity without a view; its onRequestPermissionsResult sorts the answer, removes
 * the fragment and calls the listener once. When nothing is missing, the listener is called at
 * once within the same call.
 */
package com.rallalia.ZJBaseUtils.Permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: checks, and requests whose answer comes back to a listener.
 */
public class PermissionsUtil {
    /**
     * Each key is a permission name, set to true once that permission has been requested.
     */
    private static final String PREFS_NAME = "zj_permissions";
    private static final String FRAGMENT_TAG = "zj_permission_request";
    private static final int REQUEST_CODE = 0x5a4a;

    public interface RequestPermissionLisener {
        /** Every asked permission is granted. */
        void onGranted(List<String> permissions, boolean isHasShowRationale);

        /** At least one is not; the list holds those denied. */
        void onDenied(List<String> permissions, boolean isHasShowRationale);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 1 when granted, 0 when never asked, -1 when asked and not granted. */
    private static int checkPermissions(Context context, String... permissions) {
        // The first permission held returns 1, so for location, coarse alone counts as granted. -1
        // needs a recorded request with none held, e.g. fine and coarse both refused after
        // requestLocation.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean asked = false;
        for (String permission : permissions) {
            if (hasPermission(context, permission)) {
                return 1;
            }
            asked |= prefs.getBoolean(permission, false);
        }
        return asked ? -1 : 0;
    }

    public static int checkCameraPermission(Context context) {
        return checkPermissions(context, Manifest.permission.CAMERA);
    }

    public static int checkLocationPermission(Context context) {
        return checkPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestCamera(Activity activity, RequestPermissionLisener listener) {
        requestPermissionsWithRationale(activity, Arrays.asList(Manifest.permission.CAMERA), listener);
    }

    public static void requestReadContacts(Activity activity, RequestPermissionLisener listener) {
        requestPermissionsWithRationale(activity, Arrays.asList(Manifest.permission.READ_CONTACTS), listener);
    }

    public static void requestLocation(Activity activity, RequestPermissionLisener listener) {
        requestPermissionsWithRationale(activity, Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), listener);
    }

    public static void requestRecordAudio(Activity activity, RequestPermissionLisener listener) {
        requestPermissionsWithRationale(activity, Arrays.asList(Manifest.permission.RECORD_AUDIO), listener);
    }

    public static void requestPhoneState(Activity activity, RequestPermissionLisener listener) {
        requestPermissionsWithRationale(activity, Arrays.asList(Manifest.permission.READ_PHONE_STATE), listener);
    }

    public static void requestStorage(Activity activity, RequestPermissionLisener listener) {
        requestPermissionsWithRationale(activity, Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), listener);
    }

    /**
     * Asks for the permissions not yet granted, through a fragment without a view that receives
     * the answer. When all are granted already, onGranted comes at once.
     */
    public static void requestPermissionsWithRationale(Activity activity, List<String> permissions, RequestPermissionLisener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // The whole list is passed, with the rationale flag false, since no dialog was shown.
            listener.onGranted(permissions, false);
            return;
        }
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Marked before asking, so a later check returns -1 even if the dialog is dismissed
        // without an answer.
        for (String permission : missing) {
            editor.putBoolean(permission, true);
        }
        editor.apply();
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.listener = listener;
        // commitNow attaches the fragment synchronously, because requestPermissions on a fragment
        // not yet attached to its Activity throws.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        // Only the missing permissions are asked for; the fragment keeps the full list to judge
        // the answer.
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static class RequestFragment extends Fragment {
        List<String> permissions;
        RequestPermissionLisener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            if (listener == null) {
                return;
            }
            Activity activity = getActivity();
            List<String> denied = new ArrayList<>();
            boolean rationale = false;
            List<String> granted = new ArrayList<>();
            // Bounded by both arrays, since they come back empty when the request is interrupted.
            for (int i = 0; i < asked.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(asked[i]);
                }
            }
            for (String permission : permissions) {
                // A permission counts as denied only if the answer did not grant it and it is
                // still not held. For example, requestLocation with fine refused and coarse
                // allowed gives onDenied([ACCESS_FINE_LOCATION], ...).
                if (!granted.contains(permission) && !hasPermission(activity, permission)) {
                    denied.add(permission);
                    // True if the system would show a rationale for any denied permission, which
                    // it does not after a refusal with "don't ask again".
                    rationale |= activity.shouldShowRequestPermissionRationale(permission);
                }
            }
            // commitAllowingStateLoss lets the removal go through even after the Activity has
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                listener.onGranted(permissions, false);
            } else {
                listener.onDenied(denied, rationale);
            }
        }
    }
}

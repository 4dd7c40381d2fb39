/*
 * Reports whether one runtime permission is currently granted to the app.
 */
package com.rallalia.zjmediaplayer.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}

/*
 * Bridge methods that request or check Android runtime permissions and device settings, then
 * report the result to the engine bridge. Request methods prompt through the current activity and
 * answer later from a listener, with sendSuccess(null) on a grant or sendFailure(NoPermission) on
 * a denial. Check methods answer at once without prompting. externalStorage and isReadStorage
 * share two user-storage keys, a last-request time and a denial count. A storage prompt made with
 * isDaySingle therefore blocks further prompts for 24 hours, and each denial moves isReadStorage
 * from NoInit toward NoPermission.
 */
package com.brirodor.Engine.API;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.rallalia.ZJBaseUtils.Permissions.PermissionsUtil;
import com.rallalia.ZJBaseUtils.System.ZJSystem;
import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.brirodor.Engine.XLXEMethod;
import com.brirodor.Engine.XLXEngineBridge;
import com.brirodor.Engine.XLXEngineData;
import com.brirodor.Engine.XLXEngineErrType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class XLXSystemPermissions extends XLXEBaseModule
{
    /**
     * Storage key holding the Unix time, in seconds, of the last storage request made with
     * isDaySingle. externalStorage and isReadStorage both refuse within 24 hours of it, and 0
     * means no request has been recorded yet.
     */
    public static final String kPermissionStorageFirstTime = "kPermissionStorageFirstTime";
    /**
     * Storage key counting how many times the storage request reached onDenied. isReadStorage
     * compares it against 2.
     */
    public static final String kPermissionStorageCount = "kPermissionStorageCount";

    @XLXEMethod
    public void camera(final XLXEngineBridge bridge)
    {
        // The current activity is taken from the engine singleton because the prompt is shown
        // through an activity. The result arrives later in one of the two callbacks, so the bridge
        // is answered asynchronously, not when this method returns.
        Activity activity = XLXEngineData.getInstance().getCurrentActivity();

        PermissionsUtil.requestCamera(activity, new PermissionsUtil.RequestPermissionLisener()
        {
            @Override
            public void onDenied(List<String> permissions, boolean isHasShowRationale)
            {
                bridge.sendFailure(XLXEngineErrType.NoPermission);
            }

            @Override
            public void onGranted(List<String> permissions, boolean isHasShowRationale)
            {
                bridge.sendSuccess(null);
            }
        });
    }

    @XLXEMethod
    public void checkCameraState(XLXEngineBridge bridge)
    {
        // Check methods never prompt. They always answer with sendSuccess and put the status in
        // the payload: -1 gives the NoPermission code, 0 gives the PermissionNotDetermined code,
        // and any other value gives the PermissionOK code.
        int r = PermissionsUtil.checkCameraPermission(bridge.reactContext);
        if(r == -1)
        {
            bridge.sendSuccess(XLXEngineErrType.NoPermission.getCode());
            return;
        }
        else if(r == 0)
        {
            bridge.sendSuccess(XLXEngineErrType.PermissionNotDetermined.getCode());
            return;
        }

        bridge.sendSuccess(XLXEngineErrType.PermissionOK.getCode());
    }

    @XLXEMethod
    public void checkGpsState(XLXEngineBridge bridge)
    {
        // Same three-way mapping as checkCameraState, applied to the location check.
        int r = PermissionsUtil.checkLocationPermission(bridge.reactContext);
        if(r == -1)
        {
            bridge.sendSuccess(XLXEngineErrType.NoPermission.getCode());
            return;
        }
        else if(r == 0)
        {
            bridge.sendSuccess(XLXEngineErrType.PermissionNotDetermined.getCode());
            return;
        }

        bridge.sendSuccess(XLXEngineErrType.PermissionOK.getCode());
    }

    @XLXEMethod
    public void contact(final XLXEngineBridge bridge)
    {
        Activity activity = XLXEngineData.getInstance().getCurrentActivity();

        PermissionsUtil.requestReadContacts(activity, new PermissionsUtil.RequestPermissionLisener()
        {
            @Override
            public void onDenied(List<String> permissions, boolean isHasShowRationale)
            {
                bridge.sendFailure(XLXEngineErrType.NoPermission);
            }

            @Override
            public void onGranted(List<String> permissions, boolean isHasShowRationale)
            {
                bridge.sendSuccess(null);
            }
        });
    }

    @XLXEMethod
    public void externalStorage(final XLXEngineBridge bridge)
    {
        // If read access is already held, success is sent at once, without the daily limit or a
        // prompt, and the stored time and count stay untouched.
        if(PermissionsUtil.hasPermission(bridge.reactContext, Manifest.permission.READ_EXTERNAL_STORAGE) == true)
        {
            bridge.sendSuccess(null);
            return;
        }
        
        JSONObject p = bridge.params;
        // isDaySingle, default false, limits prompts to one per 24 hours (86400 seconds). Example:
        // with a stored time of 1000 and now at 50000, the gap of 49000 is under 86400, so the
        // call fails without a prompt. At now 90000 the gap is 89000, so the prompt goes ahead.
        boolean isDaySingle = p.optBoolean("isDaySingle", false);
        if(isDaySingle == true)
        {
            long now = System.currentTimeMillis() / 1000;
            long firstTime = ZJUserStorage.getInstance().getLongOrDefault(kPermissionStorageFirstTime, 0);
            if(firstTime != 0)
            {
                if(now - firstTime < 3600 * 24)
                {
                    bridge.sendFailure(XLXEngineErrType.NoPermission);
                    return;
                }
            }

            // The time is recorded before the prompt, so the window starts whether or not the user
            // grants. Without isDaySingle the stored time is neither checked nor updated.
            ZJUserStorage.getInstance().putLong(kPermissionStorageFirstTime, now);
        }

        Activity activity = XLXEngineData.getInstance().getCurrentActivity();

        List<String> permissionList = new ArrayList<>();
        // Read and write are asked for together in one prompt, while only READ_EXTERNAL_STORAGE
        // decides the early success above.
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The count is read before the request, and the denial callback writes count+1 back, so
        // each denial adds one. isReadStorage treats 2 or more as a settled refusal.
        int count = ZJUserStorage.getInstance().getIntOrDefault(kPermissionStorageCount, 0);

        PermissionsUtil.requestPermissionsWithRationale(activity, permissionList, new PermissionsUtil.RequestPermissionLisener()
        {
            @Override
            public void onDenied(List<String> permissions, boolean isHasShowRationale)
            {
                ZJUserStorage.getInstance().putInt(kPermissionStorageCount, count+1);
                bridge.sendFailure(XLXEngineErrType.NoPermission);
            }

            @Override
            public void onGranted(List<String> permissions, boolean isHasShowRationale)
            {
                // After a grant, user storage is asked to restore an IMEI from external storage,
                // which needs the access just granted, before success is sent.
                ZJUserStorage.getInstance().restoreImeiFromExternal(XLXEngineData.getInstance().getCurrentActivity());
                bridge.sendSuccess(null);
            }
        });
    }

    @XLXEMethod
    public void gps(final XLXEngineBridge bridge)
    {
        Activity activity = XLXEngineData.getInstance().getCurrentActivity();

        PermissionsUtil.requestLocation(activity, new PermissionsUtil.RequestPermissionLisener()
        {
            @Override
            public void onDenied(List<String> permissions, boolean isHasShowRationale)
            {
                // The flag is set to 1 on both denial and grant, so it records that the location
                // prompt was answered at least once, not what the answer was.
                ZJUserStorage.getInstance().putInt("kPermissionsRequestGPS", 1);
                bridge.sendFailure(XLXEngineErrType.NoPermission);
            }

            @Override
            public void onGranted(List<String> permissions, boolean isHasShowRationale)
            {
                ZJUserStorage.getInstance().putInt("kPermissionsRequestGPS", 1);
                bridge.sendSuccess(null);
            }
        });
    }

    @XLXEMethod
    public void isOpenGPS(XLXEngineBridge bridge)
    {
        // Success if either the GPS or the network provider is on; only when both are off does it
        // fail with Disabled.
        LocationManager locationManager = (LocationManager)bridge.reactContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network)
        {
            bridge.sendSuccess(null);
            return;
        }

        bridge.sendFailure(XLXEngineErrType.Disabled);
    }

    @XLXEMethod
    public void isOpenNotification(XLXEngineBridge bridge)
    {
        // Notification state is only read here and nothing is requested; when notifications are
        // off the answer is NoPermission.
        if(ZJSystem.isNotificationEnabled(bridge.reactContext) == true)
            bridge.sendSuccess(null);
        else
            bridge.sendFailure(XLXEngineErrType.NoPermission);
    }

    @XLXEMethod
    public void isReadStorage(XLXEngineBridge bridge)
    {
        // Answers without prompting, with three outcomes. It sends success when read access is
        // held. It sends NoPermission within 24 hours of the stored request time or after two or
        // more denials. Otherwise it sends NoInit, leaving room for a request.
        boolean r = PermissionsUtil.hasPermission(bridge.reactContext,Manifest.permission.READ_EXTERNAL_STORAGE);
        if(r == true)
        {
            bridge.sendSuccess(null);
            return;
        }

        // Same 24-hour test as externalStorage on the same key, so a recent isDaySingle request
        // makes this report NoPermission even with only one denial counted.
        long now = System.currentTimeMillis() / 1000;
        long firstTime = ZJUserStorage.getInstance().getLongOrDefault(kPermissionStorageFirstTime, 0);
        if(firstTime != 0)
        {
            if(now - firstTime < 3600 * 24)
            {
                bridge.sendFailure(XLXEngineErrType.NoPermission);
                return;
            }
        }

        int count = ZJUserStorage.getInstance().getIntOrDefault(kPermissionStorageCount, 0);
        // Example: with no recent request, a count of 0 or 1 gives NoInit and a count of 2 gives
        // NoPermission.
        if(count >= 2)
            bridge.sendFailure(XLXEngineErrType.NoPermission);
        else
            bridge.sendFailure(XLXEngineErrType.NoInit);
    }

    @XLXEMethod
    public void microphone(final XLXEngineBridge bridge)
    {
        Activity activity = XLXEngineData.getInstance().getCurrentActivity();

        // As with camera and contact, a grant sends success with no payload, a denial sends
        // NoPermission, and nothing is stored.
        PermissionsUtil.requestRecordAudio(activity, new PermissionsUtil.RequestPermissionLisener()
        {
            @Override
            public void onDenied(List<String> permissions, boolean isHasShowRationale)
            {
                bridge.sendFailure(XLXEngineErrType.NoPermission);
            }

            @Override
            public void onGranted(List<String> permissions, boolean isHasShowRationale)
            {
                bridge.sendSuccess(null);
            }
        });
    }

    @XLXEMethod
    public void phoneState(final XLXEngineBridge bridge)
    {
        Activity activity = XLXEngineData.getInstance().getCurrentActivity();

        PermissionsUtil.requestPhoneState(activity, new PermissionsUtil.RequestPermissionLisener()
        {
            @Override
            public void onDenied(List<String> permissions, boolean isHasShowRationale)
            {
                bridge.sendFailure(XLXEngineErrType.NoPermission);
            }

            @Override
            public void onGranted(List<String> permissions, boolean isHasShowRationale)
            {
                bridge.sendSuccess(null);
            }
        });
    }

    @XLXEMethod
    public void album(final XLXEngineBridge bridge)
    {
        Activity activity = XLXEngineData.getInstance().getCurrentActivity();

        // Album access goes through requestStorage, not the explicit read and write list used by
        // externalStorage, and touches neither stored key.
        PermissionsUtil.requestStorage(activity, new PermissionsUtil.RequestPermissionLisener()
        {
            @Override
            public void onDenied(List<String> permissions, boolean isHasShowRationale)
            {
                bridge.sendFailure(XLXEngineErrType.NoPermission);
            }

            @Override
            public void onGranted(List<String> permissions, boolean isHasShowRationale)
            {
                bridge.sendSuccess(null);
            }
        });
    }
}

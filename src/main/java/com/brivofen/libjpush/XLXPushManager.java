/*
 * Routes push operations to one vendor-specific implementation chosen for the device. Callers take
 * the singleton from shared, then call init to record the FCM choice and detect the phone type.
 * Any later call that goes through isValid lazily builds the delegate: the FCM manager when FCM
 * was requested and Google Play services are available, otherwise the Huawei, Xiaomi, vivo or OPPO
 * manager matching the detected type. mContext, mPhoneType and mObjPusher are set once and reused
 * by every later call. The class also caches the device token, converts notification extras per
 * vendor and creates notification channels.
 */
package com.brivofen.libjpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.rallalia.ZJBaseUtils.Enum.ZJPhoneType;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.brivofen.libjpush.common.XLXPushProtocol;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class XLXPushManager implements XLXPushProtocol {
    public static final String TAG = "XLXPush";

    private Context mContext = null;
    private ZJPhoneType mPhoneType = ZJPhoneType.DEFAULT;
    /**
     * The delegate is built on the first successful selection in isValid and never replaced, so a
     * later init with a different fcm flag does not switch vendors.
     */
    private XLXPushProtocol mObjPusher = null;
    /**
     * Set by setDeviceToken, which the OPPO registration callback calls, or fetched once from the
     * delegate by getDeviceToken.
     */
    private String mDeviceToken = null;

    private boolean isFCM = false;

    private static XLXPushManager mInstance = null;

    private XLXPushManager() {
    }

    public XLXPushManager(Context context)
    {
        mContext = context;
    }

    public static synchronized XLXPushManager shared() {
        if (null == mInstance) {
            mInstance = new XLXPushManager();
        }

        return mInstance;
    }

    /**
     * A context is taken only when the instance has none yet, so an instance that already holds a
     * context keeps it.
     */
    public static synchronized XLXPushManager shared(Context context) {
        if (null == mInstance) {
            mInstance = new XLXPushManager();
            mInstance.mContext = context;
        }
        else {
            if (mInstance.mContext == null && context != null)
                mInstance.mContext = context;
        }

        return mInstance;
    }

    public void init(Context context, boolean fcm) {
        if (context != null)
            if (mContext == null) {
                if (context != null)
                    mContext = context;
            }

        this.isFCM = fcm;
        // Detection runs only while the type is still DEFAULT, so repeated init calls keep the
        // first result. HONOR is folded into HUAWEI, and any other brand outside the four
        // supported ones becomes UNKOWN.
        if (mPhoneType == ZJPhoneType.DEFAULT) {
            mPhoneType = ZJPhoneType.detect();
            if (mPhoneType == ZJPhoneType.HUAWEI || mPhoneType == ZJPhoneType.XIAOMI
                    || mPhoneType == ZJPhoneType.VIVO || mPhoneType == ZJPhoneType.OPPO) {
                // supported vendor, keep the detected type
            } else if (mPhoneType == ZJPhoneType.HONOR) {
                mPhoneType = ZJPhoneType.HUAWEI;
            } else
                mPhoneType = ZJPhoneType.UNKOWN;
        }
    }

    /**
     * Selects the delegate on the first call and then defers to the delegate's own isValid.
     * Example: without init, mPhoneType is DEFAULT, the switch reaches default and false is
     * returned with no delegate built. With fcm true and Play services reporting anything but
     * SUCCESS, false is returned and the check runs again on the next call.
     */
    @Override
    public boolean isValid() {
        if (mContext == null)
            return false;

        boolean isPusher = false;
        boolean isPhone = mPhoneType != ZJPhoneType.UNKOWN;
        if (isFCM) {
            if (mObjPusher == null) {
                GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
                int status = googleApi.isGooglePlayServicesAvailable(mContext);
                if (status != ConnectionResult.SUCCESS) {
                	return false;
                }
                // Once the FCM delegate exists, the type becomes GOOGLE, which getType, getName
                // and convertNotiExtraInfo then report and use.
                mObjPusher = new XLXFcmPushManager(mContext);
                mPhoneType = ZJPhoneType.GOOGLE;
            }
            isPusher = mObjPusher != null;
        }
        else {
            if (mObjPusher == null) {
                switch (mPhoneType) {
                    case HUAWEI: {
                        mObjPusher = new XLXHmsPushManager(mContext);
                    }break;
                    case XIAOMI: {
                        mObjPusher = new XLXMiPushManager(mContext);
                    }break;
                    case VIVO: {
                        mObjPusher = new XLXVivoPushManager(mContext);
                    }break;
                    case OPPO: {
                        mObjPusher = new XLXOppoPushManager(mContext);
                    }break;
                    default:
                        return false;
                }
            }

            // On this path isPusher follows the detected type, and the final answer still comes
            // from the delegate's isValid.
            isPusher = isPhone;
        }

        if (isPusher && mObjPusher != null) {
            return mObjPusher.isValid();
        }

        return isPusher;
    }

    @Override
    public boolean register() {
        if (!this.isValid())
            return false;

        return mObjPusher.register();
    }

    @Override
    public void setAlias(String alias) {}

    @Override
    public void deleteAlias(String alias) {}

    @Override
    public void setTag(String tag) {

    }

    @Override
    public void deleteTag(String tag) {

    }

    /**
     * Uses the existing delegate, or a temporary one for HUAWEI, VIVO or OPPO that is not stored.
     * XIAOMI and other types return false while no delegate exists. The badge is set with mContext
     * rather than the context argument.
     */
    @Override
    public boolean setBadgeNum(Context context, int number) {
        if (null == mContext)
            return false;

        XLXPushProtocol pusher = mObjPusher;
        if (pusher == null) {
            switch (mPhoneType) {
                case HUAWEI: {
                    pusher = new XLXHmsPushManager(mContext);
                }break;
                case VIVO: {
                    pusher = new XLXVivoPushManager(mContext);
                }break;
                case OPPO: {
                    pusher = new XLXOppoPushManager(mContext);
                }break;
                default:
                    return false;
            }
        }

        if (pusher != null) {
            return pusher.setBadgeNum(mContext, number);
        }

        return false;
    }

    public static void createNotiChannel(Context context, String channelId, String channelName, String description, String sound) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == nm)
            return;

        // A channel that already exists is reused and passed to createNotificationChannel again,
        // where Android applies only some changes, such as name and description.
        NotificationChannel channel = nm.getNotificationChannel(channelId);
        if (null == channel) {
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        }

        int importance = channel.getImportance();
        if (importance < NotificationManager.IMPORTANCE_HIGH) {
            importance = channel.getImportance();
            channel.setImportance(importance);
        }

        channel.setName(channelName);
        channel.setDescription(description);
        channel.setShowBadge(true);
        channel.enableLights(true);
        channel.enableVibration(true);

        // sound names a raw resource. When it cannot be resolved to a Uri, the channel keeps its
        // default sound.
        if (null != sound) {
            Uri uri = ZJFileManager.getResourceUri(context, ZJFileManager.RES.RAW, sound);
            if (null != uri) {
                channel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
        }

        nm.createNotificationChannel(channel);
    }

    public void registerNotificationPermission() {
    }

    /**
     * The delegate's own conversion is not used, and the result depends only on mPhoneType after
     * isValid. Example: the bundle {id=7, flag=null} gives {"id":"7","flag":"null"} on the copying
     * branch, and an empty bundle gives null. On XIAOMI the extras come from the MiPushMessage
     * stored under "key_message".
     */
    @Override
    public Map<String, String> convertNotiExtraInfo(Bundle bundle) {
        if (!this.isValid())
            return null;

        switch (mPhoneType) {
            case HUAWEI:
            case VIVO:
            case GOOGLE:
            case OPPO: {
                // copy every bundle entry as a string value
                Set<String> keys = bundle.keySet();
                Map<String, String> extras = new HashMap<String, String>();
                for (String key : keys) {
                    String value = String.valueOf(bundle.get(key));
                    extras.put(key, value);
                }
                if (extras.size() > 0)
                    return extras;

            }break;
            case XIAOMI:
            {
                Object payLoad = bundle.get("key_message");
                if (!(payLoad instanceof MiPushMessage))
                    return null;

                MiPushMessage message = (MiPushMessage) payLoad;
                return message.getExtra();
            }
        }

        return null;
    }

    public void setDeviceToken(String token) {
        // Null or empty tokens are ignored, so they never overwrite a token already held.
        if (token != null && token.length() > 0) {
            mDeviceToken = token;
        }
    }

    @Override
    public String getDeviceToken() {
        if (!this.isValid())
            return "";

        // The cached token takes precedence, and the delegate is asked only when none is held. If
        // the delegate throws, the cached value is returned as is, even when it is null or empty.
        if (mDeviceToken == null || mDeviceToken.length() == 0) {
            try {
                mDeviceToken = mObjPusher.getDeviceToken();
            }
            catch (Exception e) {

            }
        }

        return mDeviceToken;
    }

    /**
     * Returns 0 here, and "" in getName, when no usable delegate exists. Otherwise both report the
     * code and brand of mPhoneType, which is GOOGLE on the FCM path.
     */
    public int getType() {
        if (!this.isValid())
            return 0;

        return mPhoneType.getCode();
    }

    public String getName() {
        if (!this.isValid())
            return "";

        return mPhoneType.getBrand();
    }
}

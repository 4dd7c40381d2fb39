// Stand-in for JVerification, the one-tap phone-number sign-in SDK. No carrier gateway exists
// here: init succeeds with the app key of the manifest (JPUSH_APPKEY), sign-in needs a ready SIM,
// and loginAuth opens the SDK's auth page (LoginAuthActivity), which answers as the user does
// there: the login button gives 6000 with a new token for this app and device once the privacy
// box is checked, the back key gives 6002.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class JVerificationInterface {
    private static String appKey;
    static JVerifyUIConfig uiConfig;
    static VerifyListener verifyListener;
    static AuthPageEventListener pageListener;
    static boolean autoFinish;

    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appKey = info.metaData == null ? null : info.metaData.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            appKey = null;
        }
    }

    public static boolean isInitSuccess() {
        return appKey != null && appKey.length() > 0;
    }

    /**
     * Does nothing here; the real SDK logs in debug mode.
     */
    public static void setDebugMode(boolean debug) {
    }

    /**
     * Answers at once and ignores timeout, which the real SDK spends on the carrier number fetch.
     */
    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        boolean enabled = checkVerifyEnable(context);
        if (listener != null) {
            listener.onResult(enabled ? 7000 : 7001, enabled ? "number fetched" : "no SIM");
        }
    }

    public static boolean checkVerifyEnable(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener, AuthPageEventListener eventListener) {
        JVerificationInterface.autoFinish = autoFinish;
        verifyListener = listener;
        pageListener = eventListener;
        if (!isInitSuccess()) {
            listener.onResult(2016, "not init", null, null);
            return;
        }
        context.startActivity(new Intent(context, LoginAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    static String newToken(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((appKey + ":" + device + ":" + System.nanoTime()).getBytes()).toString();
    }
}

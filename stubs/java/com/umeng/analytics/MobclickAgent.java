// Stand-in for the UMeng analytics SDK's MobclickAgent: keeps the page collection mode. Session
// starts and ends (onResume, onPause) would be reported to UMeng's servers; nothing is reported here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    private static PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

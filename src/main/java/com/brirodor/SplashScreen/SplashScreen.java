package com.brirodor.SplashScreen;

import android.app.Activity;

import com.torbetra.app.R;

/**
 * Shows the splash dialog over an Activity: SplashDialog.Type start (0) at launch, front (1) when
 * the app comes back, and the spot types for JS; hide lets the dialog close when its ad allows.
 */
public class SplashScreen {
    /**
     * The dialog last shown, if any. It is only read and written on the UI thread.
     */
    private static SplashDialog mSplashDialog;

    public static void show(final Activity activity, final int type) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a dialog over a finishing Activity can fail, so nothing is shown.
                if (activity.isFinishing()) {
                    return;
                }
                SplashDialog dialog = new SplashDialog(activity, R.style.SplashScreen_Fullscreen);
                // showForType decides whether this type shows at all. When it does not, a dialog
                // already showing stays.
                if (dialog.showForType(type)) {
                    if (mSplashDialog != null && mSplashDialog.isShowing()) {
                        mSplashDialog.dismiss();
                    }
                    mSplashDialog = dialog;
                    dialog.show();
                }
            }
        });
    }

    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashDialog != null && mSplashDialog.isShowing()) {
                    // The dialog's own hide is called and mSplashDialog is kept. The next show
                    // dismisses it if it is still showing.
                    mSplashDialog.hide();
                }
            }
        });
    }
}

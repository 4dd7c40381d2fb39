/*
 * Forwards activity lifecycle events to the XLXAdsManager singleton. It initializes ads, shows the
 * splash when focus is gained, and shows an interstitial when the app resumes after staying paused
 * long enough.
 */
package com.brirodor;

import android.app.Activity;
import android.content.Context;

import com.brirodor.SplashScreen.XLXAdsManager;

import java.util.Date;

public class ConfigSDK {
  private Context context = null;
  private long pauseTimestamp = 0;

  public ConfigSDK(Context context) {
    this.context = context;
  }

  public void preloadAds() {
    XLXAdsManager.getInstance().init(context);
  }

  public void handleFocus(Activity activity, boolean hasFocus) {
    if (hasFocus) {
      XLXAdsManager.getInstance().showSplash(activity);
    }
  }

  void onCreated(Activity activity) {

  }

  void onStopped(Activity activity) {

  }

  void recordPause(Activity activity) {
    pauseTimestamp = new Date().getTime();
  }

  void showAdIfExpired(Activity activity) {
    if (pauseTimestamp > 0) {
      long now = new Date().getTime();
      long timeInterval = now - pauseTimestamp;
      // interstitialInterval is compared in seconds: a value of 30 gives 30000 ms, so a 45 s pause
      // shows the ad and a 10 s pause does not.
      if (timeInterval >= XLXAdsManager.getInstance().interstitialInterval * 1000) {
        XLXAdsManager.getInstance().showInterstitial(activity);
      }
    }
    // Cleared so that a resume with no recorded pause shows nothing.
    pauseTimestamp = 0;
  }

  public void destroy() {

  }

  public void release() {

  }
}

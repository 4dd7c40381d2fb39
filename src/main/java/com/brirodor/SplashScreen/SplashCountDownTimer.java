/*
 * Wraps Android's CountDownTimer so a caller supplies the tick and finish handlers as one Callback
 * object instead of subclassing.
 */
package com.brirodor.SplashScreen;

import android.os.CountDownTimer;

/**
 * Forwards CountDownTimer callbacks; a null callback makes the timer silent.
 */
public class SplashCountDownTimer extends CountDownTimer {
    public interface Callback {
        void onFinish();
        void onTick(long millisUntilFinished);
    }
    private Callback callback = null;
    /**
     * Both timing values pass straight to CountDownTimer; the callback has no setter, so it is
     * fixed for the timer's life.
     */
    public SplashCountDownTimer(long millisInFuture, long countDownInterval, Callback callback) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (callback != null) {
            callback.onTick(millisUntilFinished);
        }
    }
}

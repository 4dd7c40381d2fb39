/*
 * Adapts the platform CountDownTimer to a Callback that can be set: each tick and the finish go to
 * the callback if one is set, and are dropped if none is. The constructor is protected, so
 * instances come from subclasses or from this package.
 */
package com.rallalia.ZJBaseUtils.Timer;

import android.os.CountDownTimer;

public class CountdownTimer extends CountDownTimer {
    public interface Callback {
        public void onTick(long millisUntilFinished);
        public void onFinish();
    }

    private Callback callback;

    protected CountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (callback != null) {
            callback.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }
}

package com.rallalia.ZJBaseUtils.Timer;

import android.os.CountDownTimer;

/**
 * Wraps the platform countdown timer so events go to an optional Callback.
 */
public class CountdownTimer extends CountDownTimer {
    public interface Callback {
        public void onTick2(long millisUntilFinished);
        public void onFinish();
    }

    private com.rallalia.ZJBaseUtils.Timer.CountdownTimer.Callback callback;

    protected CountdownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setCallback(com.rallalia.ZJBaseUtils.Timer.CountdownTimer.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onTick(long l) {
        if (callback != null) {
            callback.onTick2(l);
        }
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }
}

package com.rallalia.ZJBaseUtils.Bug;

import android.view.ViewTreeObserver;

/**
 * Forwards every global layout pass to the workaround; the workaround field must be set before it
 * is registered.
 */
class AndroidBug5497Workaround$1 implements ViewTreeObserver.OnGlobalLayoutListener {
    AndroidBug5497Workaround workaround;
    @Override
    public void onGlobalLayout() {
        workaround.possiblyResizeChildOfContent();
    }
}

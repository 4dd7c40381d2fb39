/*
 * Runs runnables on the main thread through one Handler bound to the main Looper; the handler is
 * created on first use under a class lock, so calls racing to be first still share it, and post is
 * postDelayed with a delay of zero.
 */
package com.rallalia.ZJBaseUtils.Thread;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

public class UiThreadUtil {

      @Nullable private static Handler handler;

      public static void post(Runnable runnable) {
            postDelayed(runnable, 0);
      }

      public static void postDelayed(Runnable runnable, long delayMillis)
      {
            synchronized (UiThreadUtil.class) {
                  if ( handler == null ) {
                        handler = new Handler(Looper.getMainLooper());
                  }
            }
            handler.postDelayed(runnable, delayMillis);
      }
}

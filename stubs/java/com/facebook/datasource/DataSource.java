// Stand-in for Fresco's DataSource: the pending result of one fetch.
package com.facebook.datasource;

import java.util.concurrent.Future;

public class DataSource<T> {
    private final Future<T> mFuture;
    private boolean mClosed;

    public DataSource(Future<T> future) {
        mFuture = future;
    }

    /** Waits for the fetch; null when it failed or the source was closed. */
    public synchronized T getResult() {
        if (mClosed) {
            return null;
        }
        try {
            // This blocks. Fresco's returns null until the fetch finishes.
            return mFuture.get();
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized boolean close() {
        boolean wasOpen = !mClosed;
        mClosed = true;
        mFuture.cancel(true);
        return wasOpen;
    }
}

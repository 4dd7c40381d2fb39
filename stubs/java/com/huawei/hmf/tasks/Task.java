// Stand-in for Huawei HMF's Task: the outcome of an asynchronous operation, filled in by a
// TaskCompletionSource.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    boolean complete;
    TResult result;
    Exception exception;

    /** Completed without an exception. */
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized TResult getResult() {
        return result;
    }
}

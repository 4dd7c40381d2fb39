// Stand-in for Huawei HMF's Task (the names are those that the app's code calls): the outcome of
// an asynchronous operation, filled in by a TaskCompletionSource.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    boolean complete;
    TResult result;
    Exception exception;

    /** isSuccessful: completed without an exception. */
    public synchronized boolean oXo() {
        return complete && exception == null;
    }

    /** getException. */
    public synchronized Exception Kd1FIpP4qh05z() {
        return exception;
    }

    /** getResult. */
    public synchronized TResult evLL() {
        return result;
    }
}

// Stand-in for Huawei HMF's TaskCompletionSource (the names are those that the app's code calls):
// completes its Task once, with a result or an exception.
package com.huawei.hmf.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    /** setResult. */
    public void Kd1FIpP4qh05z(TResult result) {
        synchronized (task) {
            if (!task.complete) {
                task.result = result;
                task.complete = true;
            }
        }
    }

    /** setException. */
    public void mjyySyMBA(Exception exception) {
        synchronized (task) {
            if (!task.complete) {
                task.exception = exception;
                task.complete = true;
            }
        }
    }

    /** getTask. */
    public Task<TResult> a09V1Vp79() {
        return task;
    }
}

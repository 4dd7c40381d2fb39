// Stand-in for Huawei HMF's TaskCompletionSource: completes its Task once, with a result or an
// exception.
package com.huawei.hmf.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public void setResult(TResult result) {
        synchronized (task) {
            if (!task.complete) {
                task.result = result;
                task.complete = true;
            }
        }
    }

    public void setException(Exception exception) {
        synchronized (task) {
            if (!task.complete) {
                task.exception = exception;
                task.complete = true;
            }
        }
    }

    public Task<TResult> getTask() {
        return task;
    }
}

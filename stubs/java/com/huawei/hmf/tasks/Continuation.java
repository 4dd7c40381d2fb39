// Stand-in for Huawei HMF's Continuation: what runs after a task, turning it into the next result.
package com.huawei.hmf.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}

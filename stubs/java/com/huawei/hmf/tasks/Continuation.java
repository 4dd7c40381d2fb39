// Stand-in for Huawei HMF's Continuation (the name that the app's code calls): what runs after a
// task, turning it into the next result.
package com.huawei.hmf.tasks;

public interface Continuation<TResult, TContinuationResult> {
    /** then. */
    TContinuationResult N4r4Fzi(Task<TResult> task) throws Exception;
}

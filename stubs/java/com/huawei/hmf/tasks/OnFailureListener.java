// Stand-in for Huawei HMF's OnFailureListener: told when a task fails.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}

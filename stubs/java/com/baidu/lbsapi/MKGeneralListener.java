// Stand-in for the Baidu LBS SDK's MKGeneralListener: the key check's answer (0 = authorised).
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int iError);
}

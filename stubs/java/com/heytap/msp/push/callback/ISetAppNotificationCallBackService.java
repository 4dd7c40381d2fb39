// Stand-in for OPPO's ISetAppNotificationCallBackService: told the result of switching the app's
// notifications.
package com.heytap.msp.push.callback;

public interface ISetAppNotificationCallBackService {
    void onSetAppNotificationSwitch(int responseCode);
}

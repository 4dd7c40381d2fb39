/*
 * Handles Xiaomi push callbacks. A successful register command forwards its first argument to
 * XLXPushManager as the device token, and successful set-alias and unset-alias commands store
 * their first argument in mAlias. The notification click and arrival callbacks do nothing.
 */
package com.brivofen.libjpush.receiver;

import android.content.Context;

import com.brivofen.libjpush.XLXPushManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

      private String mAlias = null;

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
          String command = miPushCommandMessage.getCommand();
          List<String> arguments = miPushCommandMessage.getCommandArguments();
          // The first argument is null when absent, so a null or empty list does not throw.
          String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

          if ("set-alias".equals(command)) {
              // A result code of 0 is success; a failure leaves mAlias unchanged. Both commands
              // store their argument, so after unset-alias mAlias holds the alias named in that
              // command, not null.
              if (miPushCommandMessage.getResultCode() == 0L) {
                  mAlias = cmdArg1;
              }
          } else if ("unset-alias".equals(command)) {
              if (miPushCommandMessage.getResultCode() == 0L) {
                  mAlias = cmdArg1;
              }
          }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Both success and a non-null ID are required before the token is stored.
            if (miPushCommandMessage.getResultCode() == 0L && cmdArg1 != null) {
                XLXPushManager.shared().setDeviceToken(cmdArg1);
            }
        }
    }

}

/*
 * Receives JPush SDK callbacks, turns each one into a named event map, and passes it to
 * JPushHelper.sendEvent. It also keeps the alias and tags on the server in step with the values
 * waiting in JPushHelper.alias and JPushHelper.tags. On connect or register with a pending alias,
 * it queries the bound alias with sequence 1024. The result then deletes a different alias
 * (sequence 1025), sets the pending one once none is bound, or records it in
 * JPushModule.jpushAlias. A failed tag operation sets the pending tags again after 3 s, and
 * success clears them.
 */
package com.brivofen.libjpush.receiver;

import android.content.Context;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.brivofen.libjpush.JPushModule;
import com.brivofen.libjpush.common.JLogger;
import com.brivofen.libjpush.helper.JPushHelper;

public class JPushModuleService extends JPushMessageService {

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {

        JLogger.d("Jpsuh onAliasOperatorResult:" + jPushMessage.toString());
        // The second argument marks the kind of result: 3 here for alias, 2 for check-tag, 1 for
        // tag operations.
        JPushHelper.sendEvent("TagAliasEvent", JPushHelper.convertJPushMessageToMap(3, jPushMessage));

        // Fills in the registration ID here if onRegister has not stored one yet.
        if (JPushModule.jpushRegID == null) {
            JPushModule.jpushRegID = JPushInterface.getRegistrationID(context);
        }

        int errCode = jPushMessage.getErrorCode();

        if (errCode != 0) {
            // Only a failure writes its code here; the matching-alias branch below resets it to 0.
            JPushModule.errCode = errCode;
            // The sleep runs on a new thread, so this SDK callback returns at once.
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        // As the log text says, 6014 (server busy) retries after 3 s and 6027
                        // gives up; any other code gives up too, the pending alias waiting for the
                        // next connect or register.
                        if (errCode == 6014) {
                            JLogger.d("服务器繁忙,建议重试: " + errCode);
                            Thread.sleep(3000);
                        } else if (errCode == 6027) {
                            JLogger.d("别名绑定的设备数超过限制: " + errCode);
                            return;
                        } else {
                            return;
                        }
                        // Checked after the sleep because another callback may have cleared the
                        // pending alias in the meantime.
                        if (JPushHelper.alias != null) {
                            JLogger.d("setAlias:" + JPushHelper.alias);
                            // The retry reuses the failed call's sequence number, so its result
                            // arrives under that same sequence.
                            JPushInterface.setAlias(context, jPushMessage.getSequence(), JPushHelper.alias);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {

            // A non-null alias on success is the alias now bound to the device, either from the
            // 1024 query or from a set.
            if (jPushMessage.getAlias() != null) {
                // Example: pending "b", bound "a" leads to deleteAlias with 1025. That result
                // comes back with a null alias and sequence 1025, which sets "b" below. With no
                // pending alias, the bound one is simply recorded.
                if (JPushHelper.alias != null && !JPushHelper.alias.equals(jPushMessage.getAlias())) {
                    JLogger.d("deleteAlias: " + jPushMessage.getAlias() + " -> " + JPushHelper.alias);
                    JPushInterface.deleteAlias(context, 1025);
                } else {
                    JLogger.d("Alias：" + jPushMessage.getAlias() + " 一致");
                    JPushModule.jpushAlias = jPushMessage.getAlias();
                    JPushHelper.alias = null;
                    JPushModule.errCode = 0;
                }
            } else {
                // A null alias with sequence 1025 (the delete finishing) or 1024 (no alias bound
                // yet) means the pending alias is set next with sequence 1. Any other sequence just
                // clears the pending value.
                if (jPushMessage.getSequence() == 1025 || jPushMessage.getSequence() == 1024) {
                    JLogger.d("setAlias:" + JPushHelper.alias);

                    // The success result of this set carries the bound alias and sequence 1, so it
                    // takes the matching branch above, which records the alias and clears the
                    // pending value.
                    JPushInterface.setAlias(context, 1, JPushHelper.alias);
                } else {
                    JPushHelper.alias = null;
                }
            }

        }

    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {

        JLogger.d("onCheckTagOperatorResult:" + message.toString());
        JPushHelper.sendEvent("TagAliasEvent", JPushHelper.convertJPushMessageToMap(2, message));
    }

    @Override
    public void onCommandResult(Context context, CmdMessage message) {
        JLogger.d("onCommandResult:" + message.toString());
        WritableMap eventMap = Arguments.createMap();
        eventMap.putInt("command", message.cmd);
        // The extra data is sent as its string form, not as a nested map.
        eventMap.putString("commandExtra", message.extra.toString());
        eventMap.putString("commandMessage", message.msg);
        eventMap.putInt("commandResult", message.errorCode);
        JPushHelper.sendEvent("CommandEvent",eventMap);
    }

    @Override
    public void onConnected(Context context, boolean state) {

        JLogger.d("Jpush onConnected state:" + state);
        WritableMap eventMap = Arguments.createMap();
        eventMap.putBoolean("connectEnable",state);

        JPushHelper.sendEvent("ConnectEvent", eventMap);
        // Each connect re-syncs what is still pending: the alias through a 1024 query, and the
        // tags by setting them with sequence 2.
        JPushHelper.isConnected = state;

        if(JPushHelper.alias != null) {
            JPushInterface.getAlias(context, 1024);
        }
        if(JPushHelper.tags != null){
            JPushInterface.setTags(context,2,JPushHelper.tags);
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage message) {
        JLogger.d("onMessage:" + message.toString());
        JPushHelper.sendEvent("CustomMessageEvent", JPushHelper.convertCustomMessage(message));
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {

        JLogger.d("onMobileNumberOperatorResult:" + message.toString());
        WritableMap eventMap = Arguments.createMap();
        eventMap.putInt("code", message.getErrorCode());
        eventMap.putInt("sequence", message.getSequence());
        JPushHelper.sendEvent("MobileNumberEvent",eventMap);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {

        JLogger.d("onNotifyMessageArrived:" + message.toString());
        WritableMap eventMap = JPushHelper.convertNotificationToMap("notificationArrived",message);
        // Notification type 1 goes out as LocalNotificationEvent; any other type goes out as
        // NotificationEvent.
        if (message.notificationType != 1) {
            JPushHelper.sendEvent("NotificationEvent", eventMap);
        } else {
            JPushHelper.sendEvent("LocalNotificationEvent", eventMap);
        }

    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {

        JLogger.d("onNotifyMessageDismiss:" + message.toString());
        WritableMap eventMap = JPushHelper.convertNotificationToMap("notificationDismissed",message);
        JPushHelper.sendEvent("NotificationEvent", eventMap);

    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {

        JLogger.d("onNotifyMessageOpened:" + message.toString());
        // When reactContext is set, a backgrounded app is brought forward and the open is sent as
        // an event. When it is null, handling falls back to the base JPushMessageService.
        if(JPushModule.reactContext != null){
            if (!JPushModule.isAppForeground) {
                JPushHelper.launchApp(context);
            }
            //判断是否接收到notification的通知事件  RN层是否已被初始化
            WritableMap eventMap = JPushHelper.convertNotificationToMap("notificationOpened",message);
            JPushHelper.sendEvent("NotificationEvent",eventMap);
        }else{
            super.onNotifyMessageOpened(context,message);
        }
    }

    @Override
    public void onRegister(Context context, String jpushRegID) {

        JLogger.d("Jpush onRegister:" + jpushRegID);
        // A null ID keeps whatever ID was stored before.
        if (jpushRegID != null) {
            JPushModule.jpushRegID = jpushRegID;
        }

        if (JPushHelper.alias != null) {

            // This is the same 1024 query as on connect, so a pending alias is also checked after
            // registration.
            JPushInterface.getAlias(context, 1024);
        }

    }

    @Override
    public void onTagOperatorResult(final Context context, final JPushMessage jPushMessage) {

        JLogger.d("onTagOperatorResult:" + jPushMessage.toString());
        JPushHelper.sendEvent("TagAliasEvent", JPushHelper.convertJPushMessageToMap(1, jPushMessage));
        // Any non-zero code is retried, and each failed retry schedules another one after 3 s,
        // until a success clears the tags.
        if (jPushMessage.getErrorCode() != 0) {
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(3000);
                        // Checked after the sleep since a success in the meantime may have cleared
                        // the pending tags.
                        if(JPushHelper.tags != null) {
                            JPushInterface.setTags(context, jPushMessage.getSequence(), JPushHelper.tags);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        } else {
            // Clearing the tags stops onConnected from setting them again on later connects.
            JPushHelper.tags = null;
        }
    }

}

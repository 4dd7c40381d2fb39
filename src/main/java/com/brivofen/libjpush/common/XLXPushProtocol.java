package com.brivofen.libjpush.common;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * 此协议的作用是约定推送使用的方法，确保可以无缝切换
 */

public interface XLXPushProtocol {

    /**
     * register the devices
     */
    boolean register();
    /**
     * The other methods have doc comments, but this one does not, so each implementation decides
     * what counts as valid.
     */
    boolean isValid();
    /**
     * set alias
     */
    void setAlias(String alias);
    /**
     * delete alias
     */
    void deleteAlias(String alias);
    /**
     * set tag
     */
    void setTag(String tag);
    /**
     * delete tag
     */
    void deleteTag(String tag);
    /**
     * get device token
     */
    String getDeviceToken();
    /**
     * @param param notification param
     * @return extra param of notification
     */
    Map<String, String> convertNotiExtraInfo(Bundle param);
    /**
     * set notification badge
     */
    boolean setBadgeNum(Context context, int badgeNum);

}

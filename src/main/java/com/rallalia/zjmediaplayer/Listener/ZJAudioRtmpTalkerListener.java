/*
 * Callback that reports a talk status, one of the constants below, together with a code.
 */
package com.rallalia.zjmediaplayer.Listener;

public interface ZJAudioRtmpTalkerListener {
    int ZJ_MEDIA_TALK_STATUS_NONE     = 0; //没有
    int ZJ_MEDIA_TALK_STATUS_PREPARE  = 1; //初始化
    int ZJ_MEDIA_TALK_STATUS_START    = 2; //开始
    int ZJ_MEDIA_TALK_STATUS_STOP     = 3; //停止
    int ZJ_MEDIA_TALK_STATUS_FAILED   = 4; //失败
    int ZJ_MEDIA_TALK_STATUS_NO_PERMISSION = 5; //权限不足

    void didZJAudioRtmpTalkerStatus(int status, int code);
}

/*
 * Callbacks a client of ZJMediaStreamPlayer implements: play status with a code, record status
 * with a file path and a code, statistical info, and received SEI bytes. Each callback names the
 * player that sent it. The constants are grouped by prefix into play statuses, record statuses and
 * one option value.
 */
package com.rallalia.zjmediaplayer.Listener;

import com.rallalia.zjmediaplayer.ZJMediaStatisticalInfo;
import com.rallalia.zjmediaplayer.ZJMediaStreamPlayer;

public interface ZJMediaPlayerListener {
    int ZJ_MEDIA_PLAY_STATUS_NONE     = 0; //没有
    int ZJ_MEDIA_PLAY_STATUS_PREPARE  = 1; //初始化
    int ZJ_MEDIA_PLAY_STATUS_START    = 2; //开始
    int ZJ_MEDIA_PLAY_STATUS_LOADING  = 3; //加载
    int ZJ_MEDIA_PLAY_STATUS_LOADED  = 4; //加载完成
    int ZJ_MEDIA_PLAY_STATUS_ERROR    = 5; //错误
    int ZJ_MEDIA_PLAY_STATUS_STOP     = 6; //停止
    int ZJ_MEDIA_PLAY_STATUS_FAILED     = 7; //失败

    /**
     * Record values start again at 0, so the same number means different things in the play and
     * record groups; which group applies depends on the callback that carries it.
     */
    int ZJ_MEDIA_RECORD_STATUS_NONE     = 0; //没有
    int ZJ_MEDIA_RECORD_STATUS_START    = 1; //录制初始化
    int ZJ_MEDIA_RECORD_STATUS_COMPLETE  = 2; //录制完成
    int ZJ_MEDIA_RECORD_STATUS_FAILED  = 3; //录制失败
    int ZJ_MEDIA_RECORD_STATUS_RECORDING  = 4; //录制
    int ZJ_MEDIA_RECORD_STATUS_PATH_INVALID  = 5; //路径无效
    int ZJ_MEDIA_RECORD_STATUS_VIDEO_NO_START  = 6; //视频没有开始录制
    int ZJ_MEDIA_RECORD_STATUS_NO_START  = 7; //没有开始录制
    int ZJ_MEDIA_RECORD_STATUS_NO_PERMISSION  = 8; //录制无权限

    int ZJ_MEDIA_OPT_FORMAT          = 0;  //支持视频帧数传输

    void didMediaPlayerPlay(ZJMediaStreamPlayer mediaPlayer, int status, int code);
    void didMediaPlayerRecord(ZJMediaStreamPlayer mediaPlayer, int status, String filePath, int code);
    void didMediaPlayerStatisticalInfo(ZJMediaStreamPlayer mediaPlayer, ZJMediaStatisticalInfo info);
    void didMediaPlayerRecvSeiInfo(ZJMediaStreamPlayer mediaPlayer, byte[] sei);
}

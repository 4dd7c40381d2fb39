package com.rallalia.zjmediaplayer;

import com.rallalia.zjlog.ZJLog;
import com.rallalia.zjmediaplayer.Listener.ZJAudioRtmpTalkerListener;

/**
 * 语音对讲推流的 jni 接口.<br>
 * <p>
 */
public class ZJMediaPusherJni {

    /**
     * 创建推流器的 jni 接口.<br>
     * <p>
     * @return 推流器句柄.
     */
    public static native long Init();

    /**
     * 释放推流器的 jni 接口.<br>
     * <p>
     * @param flvAddr 推流器句柄
     */
    public static native void Release(long flvAddr);

    /**
     * 设置监听的 jni 接口.<br>
     * <p>
     * @param flvAddr 推流器句柄
     * @param flvListener 监听对象
     */
    public static native void SetListener(long flvAddr, ZJAudioRtmpTalkerListener flvListener);

    /**
     * 开始对讲的 jni 接口.<br>
     * <p>
     * @param flvAddr 推流器句柄
     */
    public static native int StartTalk(long flvAddr, String url, int channels, int sampleRate, int bitRate);

    /**
     * 停止对讲的 jni 接口.<br>
     * <p>
     * @param addr 推流器句柄
     */
    public static native void StopTalk(long addr);

    /**
     * 发送对讲语音数据的 jni 接口.<br>
     * <p>
     * @param addr 推流器句柄
     */
    public static native void SendAudioData(long addr, byte[] data);

    /**
     * 获取是否正在对讲的 jni 接口.<br>
     * <p>
     * @param addr 推流器句柄
     * @return 是否正在对讲.
     */
    public static native boolean IsTalking(long addr);

    /* Load the native media library. */
    static {
        try {
            System.loadLibrary("ZJMediaPlayer");
        } catch (UnsatisfiedLinkError e) {
            String errmsg = e.getMessage();
            ZJLog.debug(errmsg);
        }
    }
}

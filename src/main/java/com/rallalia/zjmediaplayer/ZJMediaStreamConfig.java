/*
 * Describes a stream's video and audio settings as numeric type codes, rates and a channel count,
 * exposed through getters. The fields are package-private, so only code in this package can set
 * them.
 */
package com.rallalia.zjmediaplayer;

/**
 * 流媒体配置参数.<br>
 * <p>
 */
public class ZJMediaStreamConfig {
    /**
     * Video type codes run from 0 to 4 and audio codes are 1000 and 1001. The value 0 means "none"
     * for both kinds.
     */
    public static int ZJ_MEDIA_TYPE_NONE = 0;
    public static int ZJ_MEDIA_TYPE_H264 = 1;
    public static int ZJ_MEDIA_TYPE_HEVC = 2;
    public static int ZJ_MEDIA_TYPE_YUV420P = 3;
    public static int ZJ_MEDIA_TYPE_RGB24 = 4;
    public static int ZJ_MEDIA_TYPE_MAX = 100000;

    public static int ZJ_MEDIA_TYPE_AAC = 1000;
    public static int ZJ_MEDIA_TYPE_PCM = 1001;

    /**
     * Both media types start at NONE, and every rate and the channel count start at 0 until set
     * from inside the package.
     */
    int videoMediaType = ZJMediaStreamConfig.ZJ_MEDIA_TYPE_NONE;
    int videoFrameRate = 0;
    int videoBitRate = 0;

    int audioMediaType = ZJMediaStreamConfig.ZJ_MEDIA_TYPE_NONE;
    int audioSampleRate = 0;
    int audioBitRate = 0;
    int audioChannels = 0;

    public int getVideoMediaType(){
        return videoMediaType;
    }
    public int getVideoBitRate(){
        return videoBitRate;
    }
    public int getVideoFrameRate(){
        return videoFrameRate;
    }

    public int getAudioMediaType(){
        return audioMediaType;
    }
    public int getAudioBitRate(){
        return audioBitRate;
    }
    public int getAudioSampleRate(){
        return audioSampleRate;
    }
    public int getAudioChannels(){
        return audioChannels;
    }
}

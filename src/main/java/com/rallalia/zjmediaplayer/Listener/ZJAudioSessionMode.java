/*
 * Source-retained IntDef of the modes accepted by ZJAudioSessionManager.changeMode and
 * adjustSilentVolume; lint checks annotated ints against it, and nothing of it is kept at run
 * time.
 */
package com.rallalia.zjmediaplayer.Listener;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        ZJAudioSessionMode.Off,
        ZJAudioSessionMode.Normal,
        ZJAudioSessionMode.Speaker,
        ZJAudioSessionMode.VOIP,
        ZJAudioSessionMode.VOIPSpeaker,
        ZJAudioSessionMode.SpeakerHeadset,
        ZJAudioSessionMode.SoloAmbient,
})
@Retention(RetentionPolicy.SOURCE)
public @interface ZJAudioSessionMode {
    int Off            = 0;
    int Normal         = 1; //正常
    int Speaker        = 2; //扬声器模式
    int VOIP           = 3; //模式
    int VOIPSpeaker    = 4; //扬声器模式
    int SoloAmbient    = 5; //静止模式声音
    int SpeakerHeadset = 6; //连接蓝牙耳机
}

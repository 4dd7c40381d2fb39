package com.rallalia.zjmediaplayer.Listener;

import com.rallalia.zjmediaplayer.ZJMediaStreamPlayer;

public interface ZJMediaPlayerHandleAudioDataListener {
    /**
     * Receives audio bytes with inLen and outLen and returns a byte array.
     */
    byte[] didMediaPlayerHandleAudioData(ZJMediaStreamPlayer mediaPlayer, byte[] data, int inLen, int outLen);
}

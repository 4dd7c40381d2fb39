package com.rallalia.zjmediaplayer.Listener;

import com.rallalia.zjmediaplayer.ZJMediaStreamPlayer;

public interface ZJMediaPlayerHandleAudioDataListener {
    /**
     * Receives audio bytes with their size and sample rate and returns a byte array.
     */
    byte[] didMediaPlayerHandleAudioData(ZJMediaStreamPlayer mediaPlayer, byte[] data, int size, int sampleRate);
}

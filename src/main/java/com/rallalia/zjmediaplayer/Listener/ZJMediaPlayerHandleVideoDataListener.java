/*
 * Hook given a frame's Y, U and V plane bytes with width and height, returning a
 * ZJHandleVideoDataModel.
 */
package com.rallalia.zjmediaplayer.Listener;

import com.rallalia.zjmediaplayer.Model.ZJHandleVideoDataModel;
import com.rallalia.zjmediaplayer.ZJMediaStreamPlayer;

public interface ZJMediaPlayerHandleVideoDataListener {
    ZJHandleVideoDataModel didMediaPlayerHandleVideoData(ZJMediaStreamPlayer mediaPlayer, byte[] in_y, byte[] in_u, byte[] in_v, int width, int height);
}

package com.rallalia.zjmediaplayer.Model;

/**
 * What a video-data listener hands back to the native player for a frame; built and read by the
 * native side only.
 */
public class ZJHandleVideoDataModel {
}

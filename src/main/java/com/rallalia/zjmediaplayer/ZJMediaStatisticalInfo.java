/*
 * Plain data holder for playback statistics. It has public fields, each with a setter that only
 * assigns the value. There are no checks or conversions, so the values are exactly what the filler
 * supplies.
 */
package com.rallalia.zjmediaplayer;

/**
 * 统计信息数据对象.<br>
 * <p>
 */
public class ZJMediaStatisticalInfo {
  // 流类型
  public int streamType;
  // 视频宽度
  public int videoWidth;
  // 视频高度
  public int videoHeight;
  // 视频帧率
  public int videoFPS;
  // 视频比特率
  public int videoBps;
  // 音频比特率
  public int audioBps;
  // 播放时长
  public long totalTime;
  // 当前帧时间戳
  public long timestamp;
  // 视频总帧数
  public int videoTotalFrame;
  // 视频丢帧数量
  public int videoDropFrame;
  // 在线人数
  public int onlineCount;
  // SEI的版本
  public int seiVersion;
  // SEI的时间戳
  public long seiTs;

  /**
   * Each setter is a bare assignment. Because the fields are public, writing them directly has the
   * same effect.
   */
  public void setAudioBps(int audioBps){
    this.audioBps = audioBps;
  }
  public void setOnlineCount(int onlineCount){
    this.onlineCount = onlineCount;
  }
  /**
   * The SEI timestamp is a long, like timestamp and totalTime. The remaining fields are int.
   */
  public void setSeiTs(long seiTs){
    this.seiTs = seiTs;
  }
  public void setSeiVersion(int seiVersion){
    this.seiVersion = seiVersion;
  }
  public void setStreamType(int streamType){
    this.streamType = streamType;
  }
  public void setTimestamp(long timestamp){
    this.timestamp = timestamp;
  }
  public void setTotalTime(long totalTime){
    this.totalTime = totalTime;
  }
  public void setVideoBps(int videoBps){
    this.videoBps = videoBps;
  }
  public void setVideoDropFrame(int videoDropFrame){
    this.videoDropFrame = videoDropFrame;
  }
  public void setVideoFPS(int videoFPS){
    this.videoFPS = videoFPS;
  }
  public void setVideoHeight(int videoHeight){
    this.videoHeight = videoHeight;
  }
  public void setVideoTotalFrame(int videoTotalFrame){
    this.videoTotalFrame = videoTotalFrame;
  }
  public void setVideoWidth(int videoWidth){
    this.videoWidth = videoWidth;
  }

  /**
   * Zeroes most fields explicitly. streamType, seiVersion and seiTs are not listed, but they still
   * start at 0 as Java field defaults.
   */
  public ZJMediaStatisticalInfo(){
    this.videoWidth = 0;
    this.videoHeight = 0;
    this.videoFPS = 0;
    this.videoBps = 0;
    this.audioBps = 0;

    this.totalTime = 0;
    this.timestamp = 0;

    this.videoTotalFrame = 0;
    this.videoDropFrame = 0;
    this.onlineCount = 0;
  }

}

/*
 * Plays a network URL or a local file through the native stream player inherited from
 * ZJMediaStreamPlayer, addressed by mPlayerAddr. Format options set through config() and
 * preCacheDuration are held in Java and only pushed to native code inside startURL, so they take
 * effect on the next start. Calling restart, or startURL with null, replays the last stored url.
 */
package com.rallalia.zjmediaplayer;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 媒体播放器，可播放URL流或本地文件.<br>
 * <p>
 */
public class ZJMediaPlayer extends ZJMediaStreamPlayer {

  // 是否开启全部嗅探
  private boolean m_bSniffAll = true;
  // url格式化参数字典
  private Map<String, String> optFormatDic = null;
  // 数据预先缓冲时长
  public int preCacheDuration = 0;

  /**
   * 构造函数.<br>
   * <p>
   * @param context 上下文对象.
   */
  public ZJMediaPlayer(Context context){
    super(context);
  }

  /**
   * 如果有播放媒体文件需要额外参数配置，通过此方法进行.<br>
   * <p>
   * 配置后，下一次调用[startURL]时生效.<br>
   * @param kind 参数类别
   * @param name 参数名字（如果名字为空，表示重置参数）
   * @param data 参数值
   */
  public void config(int kind, String name, String data){
    if(kind == 0){
      // With kind 0, a null or empty name clears every stored option instead of adding one. Other
      // kinds are ignored entirely.
      if(name == null || name.length() == 0){
        if(optFormatDic != null){
          optFormatDic.clear();
        }
        return;
      }

      if(optFormatDic == null){
        optFormatDic = new HashMap<String, String>();
      }
      optFormatDic.put(name, data);
    }
  }

  /**
   * 播放重新开始.<br>
   * <p>
   * 需要调用[startURL]后此函数有效.
   *
   * @return 是否成功.
   */
  public boolean restart(){
    // Returns false until some startURL call has stored a non-null url.
    if(url == null){
      return false;
    }

    startURL(url);
    return true;
  }

  /**
   * 设置是否开启全部嗅探（默认：开启）.<br>
   * <p>
   * @param bEnable true开启.
   */
  public void setSniffAllEnable(boolean bEnable){
    m_bSniffAll = bEnable;
    ZJMediaStreamPlayerJni.SetSniffAllEnable(mPlayerAddr, bEnable);
  }

  /**
   * 设置URL，开始播放.<br>
   * <p>
   * 为null时播放之前设置的url
   * @param url 要播放的URL或本地文件路径.
   */
  public void startURL(String url){
    if(url != null){
      this.url = url;
    }

    if(this.url == null){
      return;
    }

    // A path that exists on the device file system counts as local. Local playback skips both
    // pre-cache and format options.
    boolean isLocal = (new File(this.url)).exists();
    if(!isLocal){
      ZJMediaStreamPlayerJni.SetPreCacheDuration(this.mPlayerAddr, preCacheDuration);
      if(optFormatDic != null){
        if(optFormatDic.size() > 0){
          for(Map.Entry<String, String> entry : optFormatDic.entrySet()){
            ZJMediaStreamPlayerJni.SetOptFormtParam(mPlayerAddr, 0, entry.getKey(), entry.getValue());
          }
        }else{
          // A map that was created and later cleared sends one empty name/value pair. A map that
          // was never created sends nothing.
          ZJMediaStreamPlayerJni.SetOptFormtParam(mPlayerAddr, 0, "", "");
        }
      }
    }
    // Before each native start, including on restart, both buffers are cleared and the stored
    // sniff flag is sent again.
    clearAudioBuffer();
    clearVideoBuffer();
    setSniffAllEnable(m_bSniffAll);
    ZJMediaStreamPlayerJni.StartURL(this.mPlayerAddr, this.url, isLocal);
  }

  /**
   * 暂停播放.
   */
  public void pause(){
    ZJMediaStreamPlayerJni.Pause(this.mPlayerAddr);
  }

  /**
   * 恢复播放.
   */
  public void resume(){
    ZJMediaStreamPlayerJni.Resume(this.mPlayerAddr);
  }

  /**
   * 跳转到指定时间.<br>
   * <p>
   * @param second 时间
   * @return 是否成功.
   */
  public boolean seek(int second){
    return ZJMediaStreamPlayerJni.Seek(this.mPlayerAddr, second);
  }

}

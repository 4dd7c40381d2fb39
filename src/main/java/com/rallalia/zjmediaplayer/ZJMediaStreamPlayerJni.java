/*
 * Static JNI bridge to the native player library, loaded once when the class initialises. Every
 * method except InitStreamPlayer takes the handle it returned as addr; ZJMediaStreamPlayer stores
 * that handle and calls these methods on the caller's behalf.
 */
package com.rallalia.zjmediaplayer;

import android.view.Surface;

import com.rallalia.zjlog.ZJLog;
import com.rallalia.zjmediaplayer.Listener.ZJMediaPlayerHandleVideoDataListener;
import com.rallalia.zjmediaplayer.Listener.ZJMediaPlayerListener;
import com.rallalia.zjmediaplayer.Video.ZJGLMonitor;

public class ZJMediaStreamPlayerJni {
    static {
        // A load failure is only logged, so the class still initialises, and the first native call
        // then throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("ZJMediaPlayer");
        } catch (UnsatisfiedLinkError e) {
            ZJLog.debug(e.getMessage());
        }
    }

    /**
     * Returns the handle for a new native player; ZJMediaStreamPlayer treats 0 as released.
     */
    public static native long InitStreamPlayer();
    /**
     * The player object is passed alongside the listener; a null listener detaches callbacks, as
     * release does.
     */
    public static native void SetListener(ZJMediaStreamPlayer player,long addr, ZJMediaPlayerListener playerListener);
    public static native void SetVideoDataListener(ZJMediaStreamPlayer player,long addr, ZJMediaPlayerHandleVideoDataListener videoDataListener);
    public static native void StartURL(long addr, String url, boolean loop);
    public static native boolean Seek(long addr, int second);
    public static native void Pause(long addr);
    public static native void Resume(long addr);
    /**
     * A null surface detaches rendering; ZJMediaStreamPlayer does this on surface destruction and
     * removeMonitor.
     */
    public static native void SetSurface(long addr, ZJGLMonitor monitor, Surface surface);
    public static native void UpdateSurface(long addr,Surface surface, int format, int width, int height);
    public static native void DisplayBitmap(long addr,ZJGLMonitor monitor, int w , int h, byte[] y , byte[] u , byte[] v);
    public static native void SetSurfaceStop(long addr,boolean stop);
    public static native void Config(long addr,ZJMediaStreamConfig config);
    public static native void SurfaceSnapshot(long addr,ZJGLMonitor monitor);
    public static native void SetPreCacheDuration(long addr,int durationMs);
    public static native void SetSniffAllEnable(long addr,boolean sniffAll);
    public static native void SetOptFormtParam(long addr,int category,String name,String value);
    public static native boolean Start(long addr);
    /**
     * The last argument receives isRecordCollect from ZJMediaStreamPlayer.startRecord.
     */
    public static native boolean StartRecord(long addr,String path,boolean muteAudio);
    public static native boolean StopRecord(long addr);
    public static native boolean IsRecording(long addr);
    public static native long GetRecordDuration(long addr);
    public static native void SetBackGroundState(long addr,boolean bState);
    public static native void SetSeiInfoType(long addr,int type);
    public static native void Stop(long addr);
    /**
     * ZJMediaStreamPlayer calls this after stopping record, playback and surface, then zeroes its
     * handle.
     */
    public static native boolean Release(long addr);
    public static native void ClearAudioBuffer(long addr);
    public static native void ClearVideoBuffer(long addr);
    public static native void CloseAudio(long addr);
    public static native void CloseVideo(long addr);
    public static native void OpenAudio(long addr);
    public static native void OpenVideo(long addr);
    public static native void PlayAudio(long addr,byte[] data,long pts);
    public static native void PlayVideo(long addr,byte[] data,long pts);
    /**
     * Receives microphone PCM captured in collect-recording mode; the Java caller always passes
     * pts 0.
     */
    public static native void RecordAudio(long addr,byte[] data,long pts);
    public static native void SetDenoiseLevel(long addr , int level, double volume);
    public static native void SetMediaCacheTime(long addr , double min, double max);
    public static native void SetMediaSyncMode(long addr , boolean b);
    public static native void SetRatioType(long addr , ZJGLMonitor monitor, int type);
}

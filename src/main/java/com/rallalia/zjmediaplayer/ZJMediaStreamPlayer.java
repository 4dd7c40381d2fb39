/*
 * Wraps one native stream player, created in the constructor and identified by mPlayerAddr, and
 * forwards most calls to ZJMediaStreamPlayerJni with that handle. The native side reports playback
 * status to mPrivatePlayerListener. On the PREPARE status it lazily creates and starts a
 * ZJAudioAECPlayer, then forwards the event to the public listener. loadMediaAudioData pushes
 * decoded PCM into that audio player. In collect-recording mode, microphone capture from the same
 * audio player is fed back into the native recorder through RecordAudio. release() tears
 * everything down in a fixed order and zeroes the handle, so a second release does nothing.
 */
package com.rallalia.zjmediaplayer;

import android.Manifest;
import android.content.Context;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.rallalia.zjlog.ZJLog;
import com.rallalia.zjmediaplayer.Audio.ZJAudioAECPlayer;
import com.rallalia.zjmediaplayer.Audio.ZJAudioCollecter;
import com.rallalia.zjmediaplayer.Audio.ZJAudioSessionManager;
import com.rallalia.zjmediaplayer.Listener.ZJAudioSessionMode;
import com.rallalia.zjmediaplayer.Listener.ZJMediaPlayerHandleAudioDataListener;
import com.rallalia.zjmediaplayer.Listener.ZJMediaPlayerHandleVideoDataListener;
import com.rallalia.zjmediaplayer.Listener.ZJMediaPlayerListener;
import com.rallalia.zjmediaplayer.Video.ZJGLMonitor;
import com.rallalia.zjmediaplayer.utils.AppStateHelper;
import com.rallalia.zjmediaplayer.utils.PermissionUtils;

import java.io.File;

public class ZJMediaStreamPlayer {
    private ZJGLMonitor mGLMonitor = null;
    protected Context mContext = null;
    /**
     * Handle returned by InitStreamPlayer and passed to every native call; release() sets it to 0
     * and treats 0 as already released.
     */
    protected long mPlayerAddr = 0;

    /**
     * True between startRecordCollect and stopRecord; it selects microphone capture for AMR
     * recordings and is passed to StartRecord.
     */
    private boolean isRecordCollect = false;
    /**
     * Null means no pending speaker choice; setSpeakerMode stores one here only while no audio
     * player exists, and configAudioPlayer applies it once and clears it.
     */
    private Boolean isSpeakerMode = null;
    private boolean isCallMode = false;

    /**
     * The native player is created immediately, so each instance needs a matching release(); the
     * context is also handed to the shared audio session manager.
     */
    public ZJMediaStreamPlayer(Context context) {
        mContext = context;
        mPlayerAddr = ZJMediaStreamPlayerJni.InitStreamPlayer();
        ZJAudioSessionManager.shared().setContext(context);
        ZJLog.debug("Media Player["+this+"], Address:"+mPlayerAddr);
    }

    public void SetBackGroundState(boolean bState) {
        ZJMediaStreamPlayerJni.SetBackGroundState(mPlayerAddr,bState);
    }
    /**
     * A null monitor is ignored; otherwise the surface callbacks keep the native renderer bound to
     * whatever Surface the monitor currently has.
     */
    public void addMonitor(ZJGLMonitor monitor) {
        if (monitor == null) {
            return;
        }
        mGLMonitor = monitor;
        mGLMonitor.configListener(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                ZJMediaStreamPlayerJni.SetSurface(mPlayerAddr,mGLMonitor, holder.getSurface());
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                ZJMediaStreamPlayerJni.UpdateSurface(mPlayerAddr,holder.getSurface(), format, width, height);
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // Detaching with a null surface stops native rendering before the Surface becomes
                // invalid.
                ZJMediaStreamPlayerJni.SetSurface(mPlayerAddr,mGLMonitor, null);
            }
        });
    }

    public void clearAudioBuffer() {
        ZJMediaStreamPlayerJni.ClearAudioBuffer(mPlayerAddr);
    }

    public void clearVideoBuffer() {
        ZJMediaStreamPlayerJni.ClearVideoBuffer(mPlayerAddr);
    }

    public void closeAudio() {
        ZJMediaStreamPlayerJni.CloseAudio(mPlayerAddr);
    }

    public void closeVideo() {
        ZJMediaStreamPlayerJni.CloseVideo(mPlayerAddr);
    }

    public void config(ZJMediaStreamConfig config) {
        ZJMediaStreamPlayerJni.Config(mPlayerAddr,config);
    }

    /**
     * The record listener is removed before capture stops, so no late buffer reaches RecordAudio
     * after collection ends.
     */
    private void closeAudioCollect() {
        if (mAudioAECPlayer == null) {
            return;
        }
        mAudioAECPlayer.setOnAudioRecordListener(null);
        mAudioAECPlayer.stopCollect();
    }

    /**
     * Lazily creates the audio player; the same instance is returned until releaseAudioPlayer
     * clears the field.
     */
    public ZJAudioAECPlayer getAudioPlayer() {
        if (mAudioAECPlayer == null) {
            mAudioAECPlayer = new ZJAudioAECPlayer();
            mAudioAECPlayer.setContext(mContext);
        }
        return mAudioAECPlayer;
    }

    /**
     * Runs on each PREPARE status: the stored mute flag is copied in before start so playback
     * begins muted if requested, and a deferred speaker mode is applied once and then cleared so
     * later prepares do not reapply it.
     */
    private void configAudioPlayer() {
        getAudioPlayer();
        mAudioAECPlayer.mMute = mMute;
        mAudioAECPlayer.start();
        if (isSpeakerMode != null) {
            mAudioAECPlayer.setSpeakerMode(isSpeakerMode,isCallMode);
            isSpeakerMode = null;
        }
    }

    protected ZJMediaPlayerListener mPlayerListener = null;
    public ZJMediaPlayerListener getListener() {
        return mPlayerListener;
    }

    public ZJGLMonitor getMonitor() {
        return mGLMonitor;
    }

    public boolean getMute() {
        return mMute;
    }

    /**
     * Last status reported by the native player through mPrivatePlayerListener.
     */
    protected int mPlayStatus = 0;

    public long getRecordDuration() {
        return ZJMediaStreamPlayerJni.GetRecordDuration(mPlayerAddr);
    }

    public boolean isRecording() {
        return ZJMediaStreamPlayerJni.IsRecording(mPlayerAddr);
    }

    public void openAudio() {
        ZJMediaStreamPlayerJni.OpenAudio(mPlayerAddr);
    }

    public void openVideo() {
        ZJMediaStreamPlayerJni.OpenVideo(mPlayerAddr);
    }

    public void playAudio(byte[] data,long pts) {
        ZJMediaStreamPlayerJni.PlayAudio(mPlayerAddr,data,pts);
    }

    public void playVideo(byte[] data,long pts) {
        ZJMediaStreamPlayerJni.PlayVideo(mPlayerAddr,data,pts);
    }

    /**
     * Listeners are cleared and the native listener detached first so no callbacks arrive during
     * teardown; recording and playback stop and the surface is detached before the native Release,
     * and the audio player is dropped afterwards.
     */
    public void release() {
        if (mPlayerAddr == 0) {
            return;
        }
        mPlayerListener = null;
        mAudioDataListener = null;
        mVideoDataListener = null;
        ZJMediaStreamPlayerJni.SetListener(this,mPlayerAddr, null);
        stopRecord();
        stop();
        removeMonitor();
        ZJMediaStreamPlayerJni.Release(mPlayerAddr);
        releaseAudioPlayer();
        mPlayerAddr = 0;
    }

    // 移除Monitor
    public void removeMonitor() {
        // The native surface is cleared before the callbacks are removed, so the renderer never
        // holds a Surface the monitor no longer tracks.
        if (mGLMonitor == null) {
            return;
        }
        ZJMediaStreamPlayerJni.SetSurface(mPlayerAddr,mGLMonitor, null);
        mGLMonitor.configListener(null);
        mGLMonitor = null;
    }
    protected ZJMediaPlayerHandleAudioDataListener mAudioDataListener = null;
    public void setAudioDataListener(ZJMediaPlayerHandleAudioDataListener l) {
        mAudioDataListener = l;
    }
    public void setDenoiseLevel(int level, double volume) {
        ZJMediaStreamPlayerJni.SetDenoiseLevel(mPlayerAddr,level,volume);
    }
    /**
     * The native side only ever receives the private wrapper listener, and only while a public
     * listener is set; passing null detaches it entirely.
     */
    public void setListener(ZJMediaPlayerListener l) {
        mPlayerListener = l;
        ZJMediaStreamPlayerJni.SetListener(this,mPlayerAddr, mPlayerListener != null ? mPrivatePlayerListener : null);
    }
    public void setMediaCacheTime(double min, double max) {
        ZJMediaStreamPlayerJni.SetMediaCacheTime(mPlayerAddr,min,max);
    }
    public void setMediaSyncMode(boolean b) {
        ZJMediaStreamPlayerJni.SetMediaSyncMode(mPlayerAddr,b);
    }
    /**
     * Kept here so an audio player created later picks it up in configAudioPlayer.
     */
    private boolean mMute = false;
    public void setMute(boolean b) {
        mMute = b;
        if (mAudioAECPlayer != null) {
            mAudioAECPlayer.mMute = b;
        }
    }

    private int seiInfoType = 0;
    public void setSeiInfoType(int type) {
        seiInfoType = type;
        ZJMediaStreamPlayerJni.SetSeiInfoType(mPlayerAddr, type);
    }

    /**
     * Applied at once when the audio player exists; otherwise stored until the next PREPARE
     * status.
     */
    public void setSpeakerMode(Boolean isSpeaker,boolean isCall) {
        if (mAudioAECPlayer != null) {
            mAudioAECPlayer.setSpeakerMode(isSpeaker, isCall);
        }
        else {
            isSpeakerMode = isSpeaker;
            isCallMode = isCall;
        }
    }
    /**
     * Unlike setListener, the video listener is handed to the native side directly, with no
     * wrapper.
     */
    public void setVideoDataListener(ZJMediaPlayerHandleVideoDataListener l) {
        mVideoDataListener = l;
        ZJMediaStreamPlayerJni.SetVideoDataListener(this,mPlayerAddr, mVideoDataListener);
    }
    protected ZJMediaPlayerHandleVideoDataListener mVideoDataListener = null;
    public boolean start() {
        return ZJMediaStreamPlayerJni.Start(mPlayerAddr);
    }
    /**
     * Paths under four characters are ignored. The extension is the text after the last dot,
     * uppercased: "/sdcard/rec/a.amr" gives "AMR"; with no dot, lastIndexOf returns -1 and the
     * whole path is used. Only AMR in collect mode opens the microphone, and a failure is reported
     * as FAILED with NO_PERMISSION.
     */
    public void startRecord(String filePath) {
        if (filePath == null) {
            return;
        }
        if (filePath.length() < 4) {
            return;
        }
        String extension = filePath.substring(filePath.lastIndexOf(".") + 1).toUpperCase();
        // 支持回音消除，需要特殊处理
        if (extension.equals("AMR") && isRecordCollect) {
            boolean bCollect = openAudioCollect();
            if (!bCollect) {
                if (mPlayerListener != null) {
                    mPlayerListener.didMediaPlayerRecord(this,ZJMediaPlayerListener.ZJ_MEDIA_RECORD_STATUS_FAILED,filePath,ZJMediaPlayerListener.ZJ_MEDIA_RECORD_STATUS_NO_PERMISSION);
                }
                return;
            }
        }
        File file = new File(filePath);
        File parentDir = file.getParentFile();
        // Only one missing directory level is created; a bare file name has no parent to create.
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdir();
        }

        ZJMediaStreamPlayerJni.StartRecord(mPlayerAddr,filePath, isRecordCollect);
    }

    /**
     * The flag is set before startRecord reads it, and it stays true even if opening capture
     * fails, until stopRecord clears it.
     */
    public void startRecordCollect(String filePath) {
        isRecordCollect = true;
        startRecord(filePath);
    }

    /**
     * The audio player is only stopped, not discarded, so the next PREPARE status restarts the
     * same instance.
     */
    public void stop() {
        ZJMediaStreamPlayerJni.Stop(mPlayerAddr);
        resetAudioPlayer();
    }

    /**
     * Capture is closed only in collect mode; the flag is cleared before the native recorder
     * stops.
     */
    public void stopRecord() {
        if (isRecordCollect) {
            closeAudioCollect();
        }
        isRecordCollect = false;
        ZJMediaStreamPlayerJni.StopRecord(mPlayerAddr);
    }

    private ZJAudioAECPlayer mAudioAECPlayer = null;
    private void resetAudioPlayer() {
        if (mAudioAECPlayer == null) {
            return;
        }
        mAudioAECPlayer.stop();
    }
    private void releaseAudioPlayer() {
        resetAudioPlayer();
        mAudioAECPlayer = null;
    }
    /**
     * Buffers are dropped while the app is in the background. The data listener may replace or
     * drop a buffer by returning null or an empty array. Before the first PREPARE no audio player
     * exists, so data is also dropped. Accepted data is loaded as one channel at the given sample
     * rate.
     */
    private void loadMediaAudioData(byte[] data , int size , int sampleRate){
        if (!AppStateHelper.isForeground()) {
            return;
        }
        if (mAudioDataListener != null) {
            data = mAudioDataListener.didMediaPlayerHandleAudioData(this,data,size,sampleRate);
        }
        if (data == null || data.length == 0) {
            return;
        }
        // 加载音频数据
        if (mAudioAECPlayer == null) {
            return;
        }
        mAudioAECPlayer.loadPcmData(data,sampleRate,1);
    }

    /**
     * Returns false without a context or the RECORD_AUDIO permission. Otherwise it sets the Normal
     * session mode, configures capture at 8000 Hz mono, and routes captured buffers through the
     * audio data listener (reported at 8000 Hz) into RecordAudio with pts 0. It returns true
     * without checking start.
     */
    private boolean openAudioCollect() {
        if (mContext == null) {
            return false;
        }
        if (!PermissionUtils.checkPermission(mContext, Manifest.permission.RECORD_AUDIO)) {
            return false;
        }
        ZJAudioSessionManager.shared().changeMode(ZJAudioSessionMode.Normal);
        getAudioPlayer();
        mAudioAECPlayer.configCollect(8000, 1,12200);

        mAudioAECPlayer.setOnAudioRecordListener(new ZJAudioCollecter.OnAudioRecordListener() {
            @Override
            public void onVoiceRecord(byte[] data, long timestampUs) {
                if (mAudioDataListener != null) {
                    // Size and sample rate, as on the playback path.
                    data = mAudioDataListener.didMediaPlayerHandleAudioData(ZJMediaStreamPlayer.this,data,data.length,8000);
                }
                if (data == null || data.length == 0) {
                    return;
                }

                ZJMediaStreamPlayerJni.RecordAudio(mPlayerAddr,data, 0);
            }
        });
        mAudioAECPlayer.isCollectAAC = false;
        mAudioAECPlayer.start();

        return true;
    }

    /**
     * Sits between the native callbacks and the public listener so status can be recorded and
     * audio set up before the caller sees the event.
     */
    private ZJMediaPlayerListener mPrivatePlayerListener = new ZJMediaPlayerListener() {
        @Override
        public void didMediaPlayerPlay(ZJMediaStreamPlayer mediaPlayer, int status, int error_code) {
            mPlayStatus = status;
            if (status == ZJ_MEDIA_PLAY_STATUS_PREPARE) {

                configAudioPlayer();
            }

            if (mPlayerListener != null) {
                mPlayerListener.didMediaPlayerPlay(mediaPlayer,status,error_code);
            }
        }

        @Override
        public void didMediaPlayerRecord(ZJMediaStreamPlayer mediaPlayer, int status, String fileName, int error_code) {
            if (mPlayerListener != null) {
                mPlayerListener.didMediaPlayerRecord(mediaPlayer,status,fileName, error_code);
            }
        }

        @Override
        public void didMediaPlayerRecvSeiInfo(ZJMediaStreamPlayer mediaPlayer, byte[] info) {
            // SEI data is forwarded only when the type is exactly 1, so a type of 2 is dropped
            // even though it is positive.
            if (mPlayerListener != null && seiInfoType > 0 && seiInfoType == 1) {
                mPlayerListener.didMediaPlayerRecvSeiInfo(mediaPlayer,info);
            }
        }

        @Override
        public void didMediaPlayerStatisticalInfo(ZJMediaStreamPlayer mediaPlayer, ZJMediaStatisticalInfo info) {
            if (mPlayerListener != null) {
                mPlayerListener.didMediaPlayerStatisticalInfo(mediaPlayer,info);
            }
        }
    };

    public Object userInfo = null;
    public String url = "";
}

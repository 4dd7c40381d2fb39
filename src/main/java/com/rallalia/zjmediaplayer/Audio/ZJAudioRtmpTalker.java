/*
 * Runs an RTMP talk session. After checking record permission, it switches the audio session to
 * VOIP speaker, creates a native pusher handle once and starts a native talk stream. On success it
 * sets a ZJAudioAECPlayer to capture AAC at the talk settings and forwards each encoded frame to
 * the pusher. Status changes are reported to the listener. stopTalk detaches the listener, stops
 * capture and releases the native handle.
 */
package com.rallalia.zjmediaplayer.Audio;

import android.Manifest;
import android.content.Context;

import com.rallalia.zjmediaplayer.Listener.ZJAudioRtmpTalkerListener;
import com.rallalia.zjmediaplayer.Listener.ZJAudioSessionMode;
import com.rallalia.zjmediaplayer.ZJMediaPusherJni;
import com.rallalia.zjmediaplayer.utils.PermissionUtils;

public class ZJAudioRtmpTalker
{
    private Context mContext = null;
    private ZJAudioRtmpTalkerListener mTalkerListener = null;
    private ZJAudioAECPlayer mAecPlayer = null;
    //采样参数配置
    private int mSampleRate = 44100;
    private int mChannels = 1;

    //指针
    private long mPusherAdr = 0;

    /**
     * Creates a player only when config did not supply one.
     */
    private ZJAudioAECPlayer getAecPlayer()
    {
        if(mAecPlayer != null)
        {
            return  mAecPlayer;
        }
        mAecPlayer = new ZJAudioAECPlayer();
        return mAecPlayer;
    }

    public void setListener(ZJAudioRtmpTalkerListener listener)
    {
        this.mTalkerListener = listener;
    }

    public boolean isTalking()
    {
        return ZJMediaPusherJni.IsTalking(mPusherAdr);
    }

    /**
     * Lets capture run on a player that may already be playing remote audio, so both share one
     * session for echo cancellation.
     */
    public void config(ZJAudioAECPlayer player, int sampleRate, int channels)
    {
        this.mAecPlayer = player;
        this.mSampleRate = sampleRate;
        this.mChannels = channels;
    }

    public void startTalk(Context context, String url)
    {
        if(context == null || !PermissionUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO))
        {
            if(mTalkerListener != null)
            {
                mTalkerListener.didZJAudioRtmpTalkerStatus(ZJAudioRtmpTalkerListener.ZJ_MEDIA_TALK_STATUS_NO_PERMISSION, 0);
            }
            return;
        }
        //设置切换为语音通话模式
        ZJAudioSessionManager.shared().changeMode(ZJAudioSessionMode.VOIPSpeaker);
        //初始化播放器
        getAecPlayer();
        //尝试停止
        if(isTalking())
        {
            ZJMediaPusherJni.StopTalk(mPusherAdr);
        }
        if(mPusherAdr == 0)
        {
            mPusherAdr = ZJMediaPusherJni.Init();
            // The wrapper reads mTalkerListener on each callback, so a later setListener still
            // receives native status.
            ZJMediaPusherJni.SetListener(mPusherAdr, new ZJAudioRtmpTalkerListener()
            {
                @Override
                public void didZJAudioRtmpTalkerStatus(int status, int codeOrSecond)
                {
                    if(mTalkerListener != null)
                    {
                        mTalkerListener.didZJAudioRtmpTalkerStatus(status, codeOrSecond);
                    }
                }
            });
        }
        // 0 means the native talk started. The 128 kbps rate matches the capture bitrate
        // configured below.
        if(ZJMediaPusherJni.StartTalk(mPusherAdr, url, mChannels, mSampleRate, 128*1000) == 0)
        {
            //开始发布对讲
            this.mAecPlayer.configCollect(mSampleRate, mChannels, 128*1000);
            this.mAecPlayer.setOnAudioRecordListener(new ZJAudioCollecter.OnAudioRecordListener()
            {
                @Override
                public void onVoiceRecord(byte[] data, long timestampUs)
                {
                    ZJMediaPusherJni.SendAudioData(mPusherAdr, data);
                }
            });
            // Forces AAC, so the pusher receives encoder output rather than PCM blocks.
            this.mAecPlayer.isCollectAAC = true;
            // Starts capture and, when a play rate is known, builds playback on the recorder's
            // session.
            this.mAecPlayer.start();
            if(mTalkerListener != null)
            {
                mTalkerListener.didZJAudioRtmpTalkerStatus(ZJAudioRtmpTalkerListener.ZJ_MEDIA_TALK_STATUS_START, 0);
            }
        }
        else
        {
            if(mTalkerListener != null)
            {
                mTalkerListener.didZJAudioRtmpTalkerStatus(ZJAudioRtmpTalkerListener.ZJ_MEDIA_TALK_STATUS_FAILED, 0);
            }
        }
    }

    /**
     * Acts only when a player exists. stopCollect leaves playback running on a shared player, and
     * the reference is dropped so a later talk creates or receives a new one.
     */
    public void stopTalk()
    {
        if(mAecPlayer != null)
        {
            this.mAecPlayer.setOnAudioRecordListener(null);
            this.mAecPlayer.stopCollect();
            mAecPlayer = null;
            //停止回调
            ZJMediaPusherJni.Release(mPusherAdr);
            mPusherAdr = 0;
        }
    }
}

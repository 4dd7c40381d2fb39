/*
 * Plays 16-bit PCM through an AudioTrack and can run a ZJAudioCollecter microphone capture at the
 * same time, building the track on the recorder's audio session so that echo cancellation on
 * capture and playback share one session. start() fills missing play settings from the collect
 * settings, then initAudioPlayer starts capture first and builds the track on the session id it
 * returns. loadPcmData rebuilds both sides when the incoming format changes, and it writes data
 * only while playing and not muted. Play and collect settings each fall back on the other when
 * zero.
 */
package com.rallalia.zjmediaplayer.Audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.rallalia.zjlog.ZJLog;
import com.rallalia.zjmediaplayer.Listener.ZJAudioSessionMode;

public class ZJAudioAECPlayer
{
    private Context mContext = null;

    private AudioTrack mAudioTrack = null;
    private int mPlaySampleRate = 0;
    private int mPlayChannels = 0;
    private boolean isPlay = false;
    public boolean mMute = false;
    /**
     * Pending speaker preference: null means none. Once a play rate is known, a non-null value is
     * applied and reset to null, so later rebuilds pass null and select Speaker mode.
     */
    private Boolean isSpeakerMode = null;
    private boolean isCallMode = false;

    private ZJAudioCollecter mAudioCollecter = null;
    private int mCollectSampleRate = 0;
    private int mCollectChannels = 0;
    private int mCollectBitrate = 0;
    private boolean mAecEnable = false;
    //是否采用AAC编码（默认为AAC编码）
    public boolean isCollectAAC = true;


    /**
     * Capture is started before the early returns, so it runs even when a track already exists or
     * no play rate is set yet.
     */
    private void initAudioPlayer()
    {
        //尝试启动采集AEC
        int sessionId = startCollect();
        //配置播放器
        if(mAudioTrack != null)
        {
            return;
        }
        if(mPlaySampleRate <= 0)
        {
            return;
        }
        // Reapplies the stored speaker preference before the track exists, now that
        // mPlaySampleRate is non-zero.
        setSpeakerMode(isSpeakerMode, isCallMode);
        // 16-bit output, stereo when mPlayChannels is above 1; the minimum size must match that
        // format.
        int channelConfig = mPlayChannels > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int bufferSize = AudioTrack.getMinBufferSize(mPlaySampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // startCollect returns -1 when capture is off; then the track gets its own session.
        if(sessionId > 0)
        {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mPlaySampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM, sessionId);
        }
        else
        {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mPlaySampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        }
        mAudioTrack.play();
        ZJLog.debug("Audio player init success");
    }

    /**
     * Nulling the field lets the next initAudioPlayer build a fresh track.
     */
    private void releaseAudioPlayer()
    {
        if(mAudioTrack != null)
        {
            mAudioTrack.pause();
            mAudioTrack.release();
            mAudioTrack = null;
            ZJLog.debug("Audio player is released");
        }
    }

    /**
     * Zero collect settings are taken from play settings: with configPlay(16000, 1) and no
     * configCollect, capture runs at 16000 Hz mono, and bitrate 0 keeps the collecter's default.
     */
    private void configAudioCollecter()
    {
        initAudioCollecter();
        if(mCollectSampleRate <= 0 && mPlaySampleRate > 0)
        {
            mCollectSampleRate = mPlaySampleRate;
        }
        if(mCollectChannels <= 0 && mPlayChannels > 0)
        {
            mCollectChannels = mPlayChannels;
        }
        mAudioCollecter.config(mCollectSampleRate, mCollectChannels, mCollectBitrate);
    }

    /**
     * The reverse fallback: a zero play rate or channel count is copied from the collect settings
     * before the track is built.
     */
    private void configAudioPlayer()
    {
        if(mPlaySampleRate <= 0 && mCollectSampleRate > 0)
        {
            mPlaySampleRate = mCollectSampleRate;
        }
        if(mPlayChannels <= 0 && mCollectChannels > 0)
        {
            mPlayChannels = mCollectChannels;
        }
    }

    private void initAudioCollecter()
    {
        if(mAudioCollecter != null)
        {
            return;
        }
        mAudioCollecter = new ZJAudioCollecter(mContext);
        ZJLog.debug("Audio player init collecter");
    }

    /**
     * Zeroing the collect rate means startCollect will not restart capture unless AEC is enabled
     * or configCollect is called again; the bitrate is kept.
     */
    private void releaseAudioCollecter()
    {
        if(mAudioCollecter != null)
        {
            mAudioCollecter.stop();
            mAudioCollecter = null;
            ZJLog.debug("Audio collecter is released");
        }
        mCollectSampleRate = 0;
        mCollectChannels = 0;
        isCollectAAC = true;
    }

    /**
     * Runs when AEC is requested or a collect rate is set. setEnableAec stores the flag before
     * start, so the collecter creates its canceler while building the recorder.
     */
    private int startCollect()
    {
        if(mAecEnable || mCollectSampleRate > 0)
        {
            configAudioCollecter();
            setEnableAec(mAecEnable);
            if(isCollectAAC)
            {
                mAudioCollecter.start();
            }
            else
            {
                mAudioCollecter.startPCM();
            }
            return mAudioCollecter.getSessionId();
        }
        return -1;
    }

    public void setContext(Context context)
    {
        this.mContext = context;
    }

    public void configCollect(int sampleRate, int channels, int bitrate)
    {
        this.mCollectSampleRate = sampleRate;
        this.mCollectChannels = channels;
        this.mCollectBitrate = bitrate;
    }

    public int getCollectSampleRate()
    {
        return mCollectSampleRate;
    }

    public int getCollectChannels()
    {
        return mCollectChannels;
    }

    public void configPlay(int sampleRate, int channels)
    {
        this.mPlaySampleRate = sampleRate;
        this.mPlayChannels = channels;
    }

    public int getPlaySampleRate()
    {
        return mPlaySampleRate;
    }

    public int getPlayChannels()
    {
        return mPlayChannels;
    }

    /**
     * Creates the collecter if needed, so a listener can be attached before start.
     */
    public void setOnAudioRecordListener(ZJAudioCollecter.OnAudioRecordListener listener)
    {
        initAudioCollecter();
        mAudioCollecter.setOnAudioRecordListener(listener);
    }

    public void setEnableAec(boolean enable)
    {
        mAecEnable = enable;
        initAudioCollecter();
        mAudioCollecter.setEnableAec(enable);
    }

    public boolean isPlaying()
    {
        return isPlay;
    }

    /**
     * Until a play rate exists, the mode is only stored. true selects VOIPSpeaker for calls and
     * Speaker otherwise; false selects VOIP; null selects Speaker.
     */
    public void setSpeakerMode(Boolean enable, boolean iscall)
    {
        this.isSpeakerMode = enable;
        this.isCallMode = iscall;
        if(this.mPlaySampleRate == 0)
        {
            return;
        }
        if(enable != null)
        {
            if(enable)
            {
                ZJAudioSessionManager.shared().changeMode(iscall ? ZJAudioSessionMode.VOIPSpeaker : ZJAudioSessionMode.Speaker);
            }
            else
            {
                ZJAudioSessionManager.shared().changeMode(ZJAudioSessionMode.VOIP);
            }
            this.isSpeakerMode = null;
        }
        else
        {
            ZJAudioSessionManager.shared().changeMode(ZJAudioSessionMode.Speaker);
        }
    }

    /**
     * Non-positive rate or channels skip the format check and just play. Example: a track at 8000
     * Hz mono receiving 16000 Hz stereo is rebuilt before writing.
     */
    public void loadPcmData(byte[] data, int sampleRate, int channels)
    {
        if(sampleRate > 0 && channels > 0)
        {
            // Any change of rate or channel count tears down player and collecter and rebuilds
            // both, so the shared session stays matched; the collecter keeps its settings and
            // listener.
            if(mPlaySampleRate != sampleRate || mPlayChannels != channels)
            {
                //音频参数出现变化，重启
                this.mPlaySampleRate = sampleRate;
                this.mPlayChannels = channels;
                releaseAudioPlayer();
                // The collecter is stopped but kept, so initAudioPlayer restarts the same
                // instance, with its listener, on a new session.
                if(mAudioCollecter != null)
                {
                    mAudioCollecter.stop();
                }
                initAudioPlayer();
            }
        }
        if(mMute)
        {
            return;
        }
        // Data arriving before start or after stop is dropped.
        if(!isPlay)
        {
            return;
        }
        play(data);
    }

    public void play(byte[] data)
    {
        if(data == null)
        {
            return;
        }
        // In stream mode, write waits until the data is queued on the track.
        if(mAudioTrack != null && isPlay)
        {
            mAudioTrack.write(data, 0, data.length);
        }
    }

    /**
     * isPlay is set first, so data from loadPcmData is written once the track exists.
     */
    public void start()
    {
        isPlay = true;
        //加载参数
        configAudioPlayer();
        //初始化播放器
        initAudioPlayer();
    }

    public void stop()
    {
        isPlay = false;
        releaseAudioPlayer();
        releaseAudioCollecter();
    }

    /**
     * Unlike stop, capture keeps running.
     */
    public void stopPlay()
    {
        isPlay = false;
        releaseAudioPlayer();
    }

    public void stopCollect()
    {
        releaseAudioCollecter();
    }

}

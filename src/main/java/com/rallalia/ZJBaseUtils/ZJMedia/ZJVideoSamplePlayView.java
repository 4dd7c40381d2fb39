/*
 * Plays one video path on its own surface through a single MediaPlayer, and reports PlayState
 * changes and progress to an optional listener. setVideoPath resets the player and prepares it on
 * the calling thread. Once the player is prepared, its callback sizes the view with
 * updateVideoLayout, attaches the surface and starts playback, and buffering updates move
 * readyToPlay to playing and push duration and position. Completion and errors both go through
 * stopWithState, which resets the player. When the surface is destroyed the player is released and
 * replaced, and a running video is marked reconnect so that surfaceCreated loads the same path
 * again.
 */
package com.rallalia.ZJBaseUtils.ZJMedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 *
 * android 播放器
 *
 * */
public class ZJVideoSamplePlayView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The listener hears end and failed from stopWithState while the stored state becomes stopped,
     * so getState shows failed only after setVideoPath itself fails to load.
     */
    public enum PlayState {
        none,          //无视频数据
        stopped,       //视频停止
        readyToPlay,   //准备完成，可以播放
        playing,       //播放中
        pause,         //暂停中
        failed,        //播放失败
        end,           //播放完成
        reconnect,     //重新连接
    }


    public enum DisplayRatio {
        ScaleAspectFit(0),
        ScaleToFill(1),   //平铺
        ScaleAspectFill(2),
        R_1_1(3),
        R_16_9(4),
        R_4_3(5);

        DisplayRatio(int value) {}
    }

    public interface PlayViewListener {
        void onStateChanged(PlayState state);
        /**
         * Durations and positions are in milliseconds and are sent only from buffering updates.
         */
        void onProgressUpdate(int durationMs, int positionMs);
    }


    private MediaPlayer mediaPlayer=null;
    /**
     * The area the video is centred in, captured the first time both are zero and the view has a
     * size; once nonzero it is not read again from the view.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Both zero means no buffering update has arrived since the last load or stop; setVideoPath
     * and the buffering callback use this to tell readyToPlay from playing.
     */
    private int duration = 0;      //总时间
    private int currentPosition = 0;         //播放长度
    /**
     * Kept so that setVideoPath can apply it again to every newly prepared player.
     */
    private float playbackSpeed = 1.0f;       //播放速度

    private String videoPath = null;
    private PlayState state = PlayState.none;
    private DisplayRatio videoGravity = DisplayRatio.ScaleAspectFit; //显示比例
    private PlayViewListener listener = null;
    private float volume = 0.8f;
    /**
     * Read only when a new path is loaded, so a change affects the next load.
     */
    public boolean looping = false;





    public ZJVideoSamplePlayView(Context context) {
        super(context);
        initMediaPlayer();
    }

    private void setState(PlayState targetState){
        // The state is stored before the listener runs, so getState inside onStateChanged returns
        // the new value.
        state = targetState;
        if(listener != null){ listener.onStateChanged(state);}
    }

    private void stopWithState(PlayState targetState){
        // Stores stopped whatever is reported, so after completion or an error setVideoPath
        // reloads even the same path, while the listener gets end or failed.
        state = PlayState.stopped;
        duration = 0;
        currentPosition = 0;
        mediaPlayer.reset();
        if(listener != null){ listener.onStateChanged(targetState);}
    }

    private void initMediaPlayer(){
        // surfaceDestroyed clears the field before calling this again, so each call here builds
        // exactly one player.
        if(mediaPlayer != null){ return; }
        mediaPlayer = new MediaPlayer();
        getHolder().addCallback(this);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopWithState(PlayState.end);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                stopWithState(PlayState.failed);
                return false;
            }
        });

        // Inside the anonymous listeners this names the listener, so the view is captured to reach
        // its holder.
        ZJVideoSamplePlayView view = this;

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // A listener that calls stop() while handling readyToPlay turns the state to
                // stopped, and the check below then keeps playback from starting.
                setState(PlayState.readyToPlay);
                updateVideoLayout(mediaPlayer.getVideoWidth(),mediaPlayer.getVideoHeight());
                mediaPlayer.setDisplay(view.getHolder());
                if(state != PlayState.stopped) {
                    mediaPlayer.start();
                }
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                updateVideoLayout(width,height);
            }
        });

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                // Duration is still zero only on the first update after a load, so the switch to
                // playing happens once per load.
                if(duration == 0 && state == PlayState.readyToPlay){
                    setState(PlayState.playing);
                }
                duration = mediaPlayer.getDuration();
                currentPosition = mediaPlayer.getCurrentPosition();
                if(listener != null){listener.onProgressUpdate(duration,currentPosition);}
            }
        });
    }


    /**
     * Fits the video into the captured area by the chosen DisplayRatio, then centres it with equal
     * margins on opposite sides, which can be negative when the video overflows.
     */
    private void updateVideoLayout(int videoWidth,int videoHeight){
        if(viewWidth == 0 && viewHeight == 0){
            viewWidth = this.getWidth();
            viewHeight = this.getHeight();
        }
        int viewWidth = this.viewWidth;
        int viewHeight = this.viewHeight;
        // Without a height a ratio would divide by zero, so the layout is left unchanged.
        if(viewHeight == 0 || videoHeight == 0){ return; }
        float viewRatio = viewWidth * 1.0f / viewHeight;
        float videoRatio = videoWidth * 1.0f / videoHeight;
        float displayRatio = videoRatio;
        switch(videoGravity){
            case R_1_1 : displayRatio = 1; break;
            case R_16_9 : displayRatio = 16.0f / 9.0f; break;
            case R_4_3 : displayRatio = 4.0f/3.0f; break;
            case ScaleAspectFill :{
                // Shift the view ratio past the video ratio so the video covers the whole view
                if(viewRatio > displayRatio){
                    viewRatio = displayRatio - 0.1f;
                }else{
                    viewRatio = displayRatio + 0.1f;
                }
                break;
            }
            case ScaleAspectFit: { break; }
        }
        // Example, a 1080x1920 view with a 1920x1080 video: under ScaleAspectFit viewRatio 0.5625
        // is below 1.778, so height becomes (int)(1080/1.778)=607 with top margin
        // (1920-607)/2=656; under ScaleAspectFill viewRatio is pushed to 1.878, so width becomes
        // 3413 and the left margin (1080-3413)/2=-1166 centres the overflow.
        if(viewRatio > displayRatio){
            viewWidth = (int)(viewHeight * displayRatio);
        }else{
            // A zero ratio keeps the full height instead of dividing by it.
            viewHeight = displayRatio == 0 ? viewHeight : (int)(viewWidth / displayRatio);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth,viewHeight);
        // Margins are measured from the captured area, not from the resized values.
        int marginLeft = (this.viewWidth - viewWidth) / 2;
        int marginTop = (this.viewHeight - viewHeight) / 2;
        params.leftMargin = marginLeft;
        params.rightMargin = marginLeft;
        params.topMargin = marginTop;
        params.bottomMargin = marginTop;
        setLayoutParams(params);
    }


    /**
     * The speed is always stored but applied only from API 23, where setPlaybackParams exists.
     */
    public void setPlaybackSpeed(float speed){
        this.playbackSpeed = speed;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if(mediaPlayer.isPlaying()){
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            }else{
                // Setting a nonzero speed on a player that is not playing makes MediaPlayer start,
                // so it is paused straight after.
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                mediaPlayer.pause();
            }
        }
    }

    public void stop(){
        stopWithState(PlayState.stopped);
    }

    public PlayState getState(){ return state; }

    public String getVideoPath(){ return videoPath; }

    /**
     * A new path, or any path once the player was stopped, failed or released, resets and prepares
     * synchronously on the calling thread; otherwise the same path keeps the prepared player and
     * only restores the state.
     */
    public void setVideoPath(String videoPath){
        if(videoPath != null && (!videoPath.equals(this.videoPath) || state == PlayState.stopped || state == PlayState.failed || state == PlayState.reconnect)){
            // Paths under seven characters are refused: the listener hears failed, but the path,
            // the state and the player are left as they were.
            if(videoPath.length() < 7){
                if(listener != null){listener.onStateChanged(PlayState.failed);}
                return;
            }
            this.videoPath = videoPath;
            state = PlayState.none;
            // setDataSource is accepted only in the idle state, so the player is reset even when
            // it already held a video.
            mediaPlayer.reset();
            mediaPlayer.setVolume(volume,volume);  //声音大小 0-1.0f
            mediaPlayer.setLooping(looping);
            duration = 0;
            currentPosition = 0;
            try {
                mediaPlayer.setDataSource(this.videoPath);
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                setState(PlayState.failed);
                return;
            }
        }else if(this.videoPath == null){
            setState(PlayState.failed);
            return;
        }else{
            // Reuse keeps the prepared player and guesses the state from progress seen so far,
            // without notifying the listener.
            if(currentPosition == 0 && duration == 0){
                state = PlayState.readyToPlay;
            }else{
                state = PlayState.playing;
            }
        }
        // Runs after both loading and reuse, so on API 23 and later it may also pause the player.
        setPlaybackSpeed(playbackSpeed);
    }

    public void setListener(PlayViewListener listener) { this.listener = listener; }

    public void setMuted(boolean isMuted) {
        if(mediaPlayer != null){
            // Unmuting restores the stored volume; muting leaves the stored value unchanged.
            mediaPlayer.setVolume(isMuted? 0 : volume,isMuted ? 0 : volume);
        }
    }

    /**
     * Takes effect at the next updateVideoLayout, which runs on prepare and on video size changes.
     */
    public void setVideoGravity(DisplayRatio gravity) { this.videoGravity = gravity; }

    public void setVolume(float volume) {
        // Stored so that later loads and unmuting reuse it.
        this.volume = volume;
        if(mediaPlayer != null){
            mediaPlayer.setVolume(volume,volume);
        }
    }

    public ZJVideoSamplePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMediaPlayer();
    }

    public ZJVideoSamplePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMediaPlayer();
    }



    @Override
    public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
        mediaPlayer.setDisplay(surfaceHolder);
        // A reconnect state passes setVideoPath's check, so the same path is reset and prepared
        // again on the new player.
        if(state == PlayState.reconnect){ setVideoPath(videoPath); }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Gives updateVideoLayout a size even when the surface appears before the video is
        // prepared.
        if(viewWidth == 0 && viewHeight == 0){
            viewWidth = this.getWidth();
            viewHeight = this.getHeight();
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
        if(mediaPlayer == null){ return;}
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // A new player takes the place of the released one; a video that was on is prepared again
        // when the surface comes back.
        mediaPlayer.release();
        mediaPlayer = null;
        initMediaPlayer();
        // Only a ready or playing video is queued for reload; any other state is kept.
        if(state == PlayState.readyToPlay || state == PlayState.playing){ state = PlayState.reconnect; }
    }
}

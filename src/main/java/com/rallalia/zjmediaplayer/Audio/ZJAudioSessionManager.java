/*
 * Singleton that wraps Android's AudioManager to switch audio routing and volume for the player.
 * setContext stores the application context, registers HeadsetPlugReceiver for wired-headset,
 * Bluetooth-headset and becoming-noisy broadcasts, and calls getModel so the system mode at first
 * use is saved in lastMode. changeMode first sets a stream volume through adjustSilentVolume, then
 * sets the mode, speakerphone and Bluetooth SCO. The receiver calls changeMode when headsets come
 * and go. dispose puts back the saved mode, turns SCO off and abandons the focus that pauseMusic
 * requested. Each AudioManager-backed method returns a default or does nothing while no context is
 * set.
 */
package com.rallalia.zjmediaplayer.Audio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.rallalia.zjlog.ZJLog;
import com.rallalia.zjmediaplayer.Listener.HeadsetPlugReceiver;
import com.rallalia.zjmediaplayer.Listener.ZJAudioSessionMode;
import com.rallalia.zjmediaplayer.utils.PermissionUtils;

public class ZJAudioSessionManager {

    /**
     * Null until setContext gets a non-null context; every AudioManager call is guarded by it.
     */
    private Context mContext = null;
    /**
     * One receiver instance, registered each time setContext stores an application context
     * different from the one held before.
     */
    private final HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver();

    /**
     * -100 is the "nothing saved" marker: getModel saves the mode only while this holds it, and
     * dispose restores the mode and then sets it back so the next getModel saves again.
     */
    private int lastMode = -100;
    /**
     * Starts as Speaker and is overwritten at the end of every changeMode that passes the context
     * and permission checks.
     */
    private int sessionMode = ZJAudioSessionMode.Speaker;

    /**
     * Storing the application context means calls from two activities of one app compare equal, so
     * the receiver is registered once, not once per call.
     */
    public void setContext(Context context) {
        if (context == null) {
            return;
        }
        Context previous = mContext;
        mContext = context.getApplicationContext();
        if (mContext != previous) {
            // Headset-plug and becoming-noisy broadcasts reach only receivers registered in code.
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            mContext.registerReceiver(headsetPlugReceiver, filter);
        }
        // Called for its side effect of saving lastMode on the first call that has a context.
        getModel();
    }

    public Context getContext() {
        return this.mContext;
    }

    private static ZJAudioSessionManager mInstance = null;
    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object,
     * which the broadcast receiver also reaches through here.
     */
    public static synchronized ZJAudioSessionManager shared() {
        if (mInstance == null) {
            mInstance = new ZJAudioSessionManager();
        }
        return mInstance;
    }

    /**
     * Returns AudioManager's own mode value (for example MODE_IN_COMMUNICATION) through the
     * IntDef-annotated return type, which is why the WrongConstant lint check is suppressed.
     */
    @SuppressLint("WrongConstant")
    public @ZJAudioSessionMode int getModel() {
        if (mContext == null) {
            return ZJAudioSessionMode.Off;
        }
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        if (lastMode == -100) {
            // Remember the mode found on first use so dispose() can restore it
            lastMode = audioManager.getMode();
        }
        return mode;
    }

    public boolean isBluetoothA2dpOn() {
        if (mContext == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothA2dpOn();
    }

    /**
     * Without a context this reports true, while the other two route queries report false.
     */
    public boolean isSpeakerphoneOn() {
        if (mContext == null) {
            return true;
        }
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isSpeakerphoneOn();
    }

    public boolean isWiredHeadsetOn() {
        if (mContext == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Steps the music stream up one notch only while below its maximum, showing the system volume
     * UI.
     */
    public void raiseVolume() {
        if (mContext == null) {
            return;
        }
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Steps the music stream down one notch only while above zero.
     */
    public void lowerVolume() {
        if (mContext == null) {
            return;
        }
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Does nothing without a context or the MODIFY_AUDIO_SETTINGS permission. Modes with no case
     * here, such as Off, only have their volume adjusted, but are still recorded in sessionMode.
     */
    public void changeMode(@ZJAudioSessionMode int mode) {
        if (mContext == null) {
            return;
        }

        if (!PermissionUtils.checkPermission(mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
            ZJLog.warn("No audio settings permission");
            return;
        }

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Runs before the mode switch, so a mode with no case below still gets its volume set.
        adjustSilentVolume(mode);

        switch (mode) {
            case ZJAudioSessionMode.Normal: {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            break;
            // Both modes leave communication mode, tear down any SCO link and force the
            // loudspeaker.
            case ZJAudioSessionMode.Speaker:
            case ZJAudioSessionMode.SoloAmbient: {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                audioManager.setSpeakerphoneOn(true);
            }
            break;
            // Communication mode with the loudspeaker off; HeadsetPlugReceiver picks this when a
            // wired headset is plugged in.
            case ZJAudioSessionMode.VOIP: {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
            }
            break;
            case ZJAudioSessionMode.VOIPSpeaker: {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(true);
            }
            break;
            // Starts the Bluetooth SCO link and turns it on in communication mode; the receiver
            // picks this when a Bluetooth headset connects.
            case ZJAudioSessionMode.SpeakerHeadset: {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                audioManager.setSpeakerphoneOn(false);
            }
            break;
            default:
                break;
        }

        sessionMode = mode;
    }

    /**
     * Picks a stream and a target volume from the mode and writes it with FLAG_PLAY_SOUND. Normal
     * uses the voice-call stream; every other mode uses the music stream.
     */
    public void adjustSilentVolume(@ZJAudioSessionMode int mode) {
        if (mContext == null) {
            return;
        }
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        int streamType = AudioManager.STREAM_VOICE_CALL;
        // -1 means "keep the current level", resolved below.
        int volume = -1;
        switch (mode) {
            // No break: Off sets zero and then falls into default to pick the music stream.
            case ZJAudioSessionMode.Off:
                volume = 0;
            default:
                streamType = AudioManager.STREAM_MUSIC;
                break;
            // Listed after default so only Normal keeps STREAM_VOICE_CALL.
            case ZJAudioSessionMode.Normal:
                break;
        }
        // A silent stream is raised to half its maximum, truncated: with a maximum of 15, 15 * 0.5
        // = 7.5 becomes 7. Off skips this because its volume is already 0.
        if (volume < 0) {
            volume = audioManager.getStreamVolume(streamType);
            if (volume == 0) {
                volume = (int)(audioManager.getStreamMaxVolume(streamType) * 0.5);
            }
        }
        audioManager.setStreamVolume(streamType, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Requests lasting focus on the music stream so other focus-aware players pause. Pass the same
     * listener to dispose to release it.
     */
    public void pauseMusic(AudioManager.OnAudioFocusChangeListener listener) {
        if (mContext == null || listener == null) {
            return;
        }
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @SuppressLint("WrongConstant")
    public void dispose(AudioManager.OnAudioFocusChangeListener listener) {
        if (mContext == null) {
            return;
        }
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        // Restores only if getModel saved a mode since the last dispose.
        if (lastMode != -100) {
            audioManager.setMode(lastMode);
        }
        lastMode = -100;

        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        // Frees the sound-effect samples the platform loaded.
        audioManager.unloadSoundEffects();

        if (listener != null) {
            // Focus is abandoned per listener, so this must be the instance given to pauseMusic.
            audioManager.abandonAudioFocus(listener);
        }
    }

    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

}

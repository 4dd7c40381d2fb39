/*
 * Receives the broadcasts that ZJAudioSessionManager.setContext registers for and turns each into
 * a changeMode call on the shared manager. Wired unplug, any Bluetooth state other than connected,
 * and becoming noisy all select Speaker. A wired plug selects VOIP, and a connected Bluetooth
 * headset selects SpeakerHeadset. If the manager has no context yet, it is first given the
 * receiving context so changeMode does not return early.
 */
package com.rallalia.zjmediaplayer.Listener;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.rallalia.zjmediaplayer.Audio.ZJAudioSessionManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    private static final String TAG = "HeadsetPlugReceiver";
    /**
     * Refreshed on every broadcast; updateBluetoothIndication does nothing while it is null, so
     * calls made before any broadcast are ignored.
     */
    private AudioManager audioManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ZJAudioSessionManager.shared().getContext() == null) {
            ZJAudioSessionManager.shared().setContext(context);
        }
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // A missing extra counts as unplugged (0); values other than 0 and 1 change nothing.
            int state = intent.getIntExtra("state", 0);
            if (state == 0) {
                ZJAudioSessionManager.shared().changeMode(ZJAudioSessionMode.Speaker);
            } else if (state == 1) {
                ZJAudioSessionManager.shared().changeMode(ZJAudioSessionMode.VOIP);
            }
        } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            // A missing extra counts as disconnected, and connecting or disconnecting states also
            // fall to the Speaker branch.
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
            updateBluetoothIndication(state);
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            ZJAudioSessionManager.shared().changeMode(ZJAudioSessionMode.Speaker);
        }
    }
    
    public void updateBluetoothIndication(int state) {
        if (state == BluetoothHeadset.STATE_CONNECTED) {
            if (audioManager == null) {
                return;
            }
            ZJAudioSessionManager.shared().changeMode(ZJAudioSessionMode.SpeakerHeadset);
        } else {
            if (audioManager == null) {
                return;
            }
            ZJAudioSessionManager.shared().changeMode(ZJAudioSessionMode.Speaker);
        }
    }
}

/*
 * Checks how ZJAudioSessionManager's modes set the AudioManager's mode, speakerphone, Bluetooth
 * SCO and music volume, and how it requests and abandons audio focus. It also checks how the AEC
 * player's speaker choice and headset broadcasts switch modes. The session is the singleton from
 * shared(); the second test reaches it only through a ZJMediaStreamPlayer. All assertions read the
 * fake AudioManager's state, and broadcasts are delivered by idling the main looper.
 */
package com.rallalia.zjmediaplayer.Audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.rallalia.zjmediaplayer.Listener.ZJAudioSessionMode;
import com.rallalia.zjmediaplayer.ZJMediaStreamPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** F4: session modes route audio, volume and focus; headset events and the player's speaker choice switch modes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZJAudioSessionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);

    /**
     * Checks the mode and the speakerphone state together.
     */
    private void assertRoute(int mode, boolean speaker) {
        assertEquals(mode, audio.getMode());
        assertEquals(speaker, audio.isSpeakerphoneOn());
    }

    @Test
    public void modesRouteAudioVolumeAndFocus() {
        ZJAudioSessionManager session = ZJAudioSessionManager.shared();
        session.setContext(app);
        // Without MODIFY_AUDIO_SETTINGS the mode stays.
        session.changeMode(ZJAudioSessionMode.VOIP);
        assertRoute(AudioManager.MODE_NORMAL, false);

        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        session.changeMode(ZJAudioSessionMode.VOIP);
        assertRoute(AudioManager.MODE_IN_COMMUNICATION, false);
        session.changeMode(ZJAudioSessionMode.VOIPSpeaker);
        assertRoute(AudioManager.MODE_IN_COMMUNICATION, true);
        // SpeakerHeadset keeps communication mode with the speaker off and SCO on; Speaker returns
        // to normal mode and turns SCO off.
        session.changeMode(ZJAudioSessionMode.SpeakerHeadset);
        assertRoute(AudioManager.MODE_IN_COMMUNICATION, false);
        assertTrue(audio.isBluetoothScoOn());
        session.changeMode(ZJAudioSessionMode.Speaker);
        assertRoute(AudioManager.MODE_NORMAL, true);
        assertFalse(audio.isBluetoothScoOn());

        // Off silences music; the next mode brings it back at half the maximum.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        session.changeMode(ZJAudioSessionMode.Off);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        session.changeMode(ZJAudioSessionMode.Speaker);
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // raiseVolume and lowerVolume each move the music volume by one step.
        session.raiseVolume();
        assertEquals(max / 2 + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        session.lowerVolume();
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A no-op listener: only its identity is checked.
        AudioManager.OnAudioFocusChangeListener focus = change -> { };
        session.pauseMusic(focus);
        // pauseMusic requests focus with the given listener.
        assertSame(focus, shadowOf(audio).getLastAudioFocusRequest().listener);
        session.changeMode(ZJAudioSessionMode.VOIP);
        // dispose resets the mode to normal even after VOIP, and abandons focus with the same
        // listener.
        session.dispose(focus);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void speakerChoiceAndHeadsetEventsSwitchModes() {
        shadowOf(app).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // The stream player hands the session its context, which registers the headset receiver.
        new ZJMediaStreamPlayer(app).release();
        ZJAudioAECPlayer player = new ZJAudioAECPlayer();
        player.configPlay(8000, 1);
        // speaker and a second flag: (false, false) gives communication mode on the earpiece,
        // (true, true) communication mode with the speaker, and (true, false) normal mode with the
        // speaker.
        player.setSpeakerMode(false, false);
        assertRoute(AudioManager.MODE_IN_COMMUNICATION, false);
        player.setSpeakerMode(true, true);
        assertRoute(AudioManager.MODE_IN_COMMUNICATION, true);
        player.setSpeakerMode(true, false);
        assertRoute(AudioManager.MODE_NORMAL, true);

        // Plugging a headset (state 1) forces communication mode without the speaker. Unplugging
        // (state 0) returns to normal mode with the speaker.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertRoute(AudioManager.MODE_IN_COMMUNICATION, false);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertRoute(AudioManager.MODE_NORMAL, true);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Becoming noisy after a plug also returns to normal mode with the speaker.
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertRoute(AudioManager.MODE_NORMAL, true);
    }

    /**
     * sendBroadcast only queues the intent; idling the main looper delivers it to the receiver
     * before the caller asserts.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

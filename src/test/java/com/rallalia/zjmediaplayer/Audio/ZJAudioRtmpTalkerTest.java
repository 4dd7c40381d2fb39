/*
 * Exercises talk, microphone capture and the AEC player against Robolectric's fake AudioRecord,
 * AudioTrack and MediaCodec. setUp installs a microphone source that fills each byte-array read
 * with 3s and each direct-buffer read with zeros, then sleeps 20 ms, so capture runs at about
 * real-time pace. tearDown removes that source. Each capture step waits through awaitFrames for at
 * least two frames before stopping. Permissions are granted and denied through shadowOf(app) to
 * show that capture and talk need RECORD_AUDIO.
 */
package com.rallalia.zjmediaplayer.Audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioManager;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** F3: talk with its status listener, the microphone capture in AAC and PCM, and the AEC player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZJAudioRtmpTalkerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A microphone that gives 20 ms blocks of 3s. */
    @Before
    public void setUp() {
        // The source is shared by every fake AudioRecord, hence its removal in tearDown.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 3);
                pause();
                return size;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                // The write is capped at buffer.remaining() so put cannot overflow the buffer.
                int n = Math.min(size, buffer.remaining());
                buffer.put(new byte[n]);
                pause();
                return n;
            }
        });
    }

    /**
     * Sleeps 20 ms per read. If interrupted, it sets the interrupt flag again so the reading
     * thread can still see the interruption.
     */
    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void awaitFrames(List<byte[]> frames) throws InterruptedException {
        // Waits up to 300 times 10 ms. Two frames, not one, show that capture keeps running past
        // its first read.
        for (int i = 0; i < 300 && frames.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertTrue(frames.size() >= 2);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void talkReportsStatusAndNeedsTheMicrophone() {
        // The list is synchronized because the status listener may run on another thread.
        List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
        ZJAudioSessionManager.shared().setContext(app);
        ZJAudioRtmpTalker talker = new ZJAudioRtmpTalker();
        talker.setListener((status, code) -> statuses.add(status));

        // Denied: only status 5 is reported and talking does not start.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        talker.startTalk(app, "rtmp://127.0.0.1:1935/talk/cam");
        assertEquals(Collections.singletonList(5), statuses);
        assertFalse(talker.isTalking());

        statuses.clear();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Granted: statuses 1 and 2 are already reported when startTalk returns, and the
        // speakerphone is on.
        talker.startTalk(app, "rtmp://127.0.0.1:1935/talk/cam");
        assertEquals(Arrays.asList(1, 2), statuses);
        assertTrue(talker.isTalking());
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());

        talker.stopTalk();
        assertEquals(Arrays.asList(1, 2, 3), statuses);
        assertFalse(talker.isTalking());
    }

    @Test
    public void collecterCapturesAacFramesAndPcmBlocks() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
        List<Integer> encoderChannels = Collections.synchronizedList(new ArrayList<>());
        // The fake AAC encoder copies its input to its output unchanged and records the channel
        // count of each configuration, so the mono run and the stereo run can be told apart.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(16384, 16384,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        encoderChannels.add(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                    }
                }));
        ZJAudioCollecter collecter = new ZJAudioCollecter(app);
        collecter.config(8000, 1, 32000);
        // Each frame is cloned so the stored bytes stay as delivered, whatever later happens to
        // the array.
        collecter.setOnAudioRecordListener((data, time) -> frames.add(data.clone()));

        collecter.start();
        assertTrue(collecter.isCollecting());
        awaitFrames(frames);
        collecter.stop();
        assertFalse(collecter.isCollecting());

        frames.clear();
        collecter.startPCM();
        awaitFrames(frames);
        collecter.stop();
        // 320 bytes is one 20 ms block at 8 kHz mono: 160 samples of two bytes each. Every PCM
        // block must equal one 3-filled read.
        byte[] threes = new byte[320];
        Arrays.fill(threes, (byte) 3);
        for (byte[] block : frames) {
            assertTrue(Arrays.equals(threes, block));
        }

        // After a stop, start() encodes AAC again, in stereo when so configured.
        frames.clear();
        collecter.config(8000, 2, 32000);
        collecter.start();
        awaitFrames(frames);
        collecter.stop();
        // The first frame after the restart is not a raw 3-filled block, so start() did not stay
        // in PCM mode.
        assertFalse(Arrays.equals(threes, frames.get(0)));
        // Only the two start() calls configured the encoder, first with 1 channel and then with 2.
        // startPCM configured none.
        assertEquals(Arrays.asList(1, 2), encoderChannels);

        // Without the permission nothing is captured.
        frames.clear();
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        collecter.startPCM();
        // startPCM returns without collecting. The 50 ms wait spans more than two 20 ms reads, and
        // still no frame arrives.
        assertFalse(collecter.isCollecting());
        Thread.sleep(50);
        assertTrue(frames.isEmpty());
    }

    @Test
    public void aecPlayerPlaysStereoAndKeepsCapturingAcrossFormatChanges() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
        List<Integer> channels = Collections.synchronizedList(new ArrayList<>());
        // Records the channel count of every AudioTrack write.
        ShadowAudioTrack.OnAudioDataWrittenListener track = (audioTrack, data, format) -> channels.add(format.getChannelCount());
        ShadowAudioTrack.addAudioDataListener(track);
        ZJAudioAECPlayer player = new ZJAudioAECPlayer();
        player.setContext(app);
        player.configCollect(8000, 1, 0);
        player.setOnAudioRecordListener((data, time) -> frames.add(data.clone()));
        // false makes the player deliver raw PCM blocks instead of AAC frames.
        player.isCollectAAC = false;
        player.start();
        awaitFrames(frames);

        // 16 kHz stereo output: the track is rebuilt in stereo, the microphone goes on as before.
        player.loadPcmData(new byte[640], 16000, 2);
        // Frames are cleared after the format change, so awaitFrames proves capture continues
        // across the rebuild.
        frames.clear();
        awaitFrames(frames);
        player.stop();
        ShadowAudioTrack.removeAudioDataListener(track);
        assertEquals(Collections.singletonList(2), channels);
        // Capture keeps its own format: 320-byte blocks, as for 8 kHz mono.
        assertEquals(320, frames.get(0).length);
    }
}

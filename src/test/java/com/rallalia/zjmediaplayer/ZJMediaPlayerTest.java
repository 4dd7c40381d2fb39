/*
 * Drives ZJMediaPlayer as a caller would: playing a WAV file and an RTMP URL, recording stream
 * data and the microphone, reporting status and record error codes, and asking the auth manager.
 * The listener turns play and record callbacks into strings in a synchronized list, and take()
 * drains that list, so each step asserts exactly the events it caused. A ShadowAudioTrack listener
 * copies every 8 kHz write into played for sample comparison. tearDown removes that listener and
 * the microphone source and releases the last player made by newPlayer().
 */
package com.rallalia.zjmediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.rallalia.zjmediaplayer.Listener.ZJMediaPlayerListener;
import com.rallalia.zjmediaplayer.Video.ZJGLMonitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** F1 playback, F2 recording and F7 auth, through the player as a caller uses it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZJMediaPlayerTest {
    private static final String STREAM = "rtmp://127.0.0.1:1935/live/cam";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Only 8 kHz writes are kept. Access is synchronized on played because the writes come from
     * player threads while the test reads the size.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener track = (audioTrack, data, format) -> {
        synchronized (played) {
            if (format.getSampleRate() == 8000) {
                played.write(data, 0, data.length);
            }
        }
    };
    private ZJMediaPlayer player;

    private final ZJMediaPlayerListener listener = new ZJMediaPlayerListener() {
        @Override
        public void didMediaPlayerPlay(ZJMediaStreamPlayer p, int status, int code) {
            events.add("play " + status);
        }

        @Override
        public void didMediaPlayerRecord(ZJMediaStreamPlayer p, int status, String path, int code) {
            // Keeps only the file name. An empty path gives an empty name, hence the double space
            // in "record 7  0".
            events.add("record " + status + " " + new File(path).getName() + " " + code);
        }

        @Override
        public void didMediaPlayerStatisticalInfo(ZJMediaStreamPlayer p, ZJMediaStatisticalInfo info) {
        }

        @Override
        public void didMediaPlayerRecvSeiInfo(ZJMediaStreamPlayer p, byte[] sei) {
        }
    };

    /**
     * Storing the player lets tearDown release it.
     */
    private ZJMediaPlayer newPlayer() {
        player = new ZJMediaPlayer(app);
        player.setListener(listener);
        return player;
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(track);
        ShadowAudioRecord.clearSource();
        if (player != null) {
            player.release();
        }
    }

    /**
     * Copies and clears under the list's lock, so an event arriving at the same time lands in
     * either this batch or the next, never in neither.
     */
    private List<String> take() {
        synchronized (events) {
            List<String> copy = new ArrayList<>(events);
            events.clear();
            return copy;
        }
    }

    private int playedSize() {
        synchronized (played) {
            return played.size();
        }
    }

    /**
     * Polls up to 300 times 10 ms, then asserts the condition.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** One second of 8 kHz mono 16-bit PCM in a WAV file. */
    private File wav(byte[] pcm) throws IOException {
        // A 44-byte little-endian header for format 1 (PCM), 1 channel, 8000 Hz, a byte rate of
        // 16000 (8000 x 1 channel x 2 bytes), a block align of 2 and 16 bits. It holds one second
        // only when pcm has 16000 bytes.
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        File file = new File(app.getCacheDir(), "tone.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            out.write(pcm);
        }
        return file;
    }

    @Test
    public void playsLocalFileAndStreamIntoMonitor() throws Exception {
        byte[] pcm = new byte[16000];
        for (int i = 0; i < pcm.length; i++) {
            // A byte ramp that steps by 7 and wraps every 256 bytes, so a shifted or zeroed copy
            // does not match.
            pcm[i] = (byte) (i * 7);
        }
        File file = wav(pcm);
        ShadowAudioTrack.addAudioDataListener(track);
        newPlayer();
        ZJGLMonitor monitor = new ZJGLMonitor(app);
        player.addMonitor(monitor);
        assertEquals(monitor, player.getMonitor());

        // PREPARE starts the AEC audio player, then the file's samples reach its 8 kHz track.
        player.startURL(file.getPath());
        assertEquals(Arrays.asList("play 1", "play 2"), take());
        assertTrue(player.getAudioPlayer().isPlaying());
        // 640 bytes is 40 ms of 8 kHz 16-bit mono, and those bytes must equal the start of the
        // file's samples.
        await(() -> playedSize() >= 640);
        synchronized (played) {
            assertArrayEquals(Arrays.copyOf(pcm, 640), Arrays.copyOf(played.toByteArray(), 640));
        }
        assertEquals(8000, player.getAudioPlayer().getPlaySampleRate());

        // Two 100 ms windows: the played size must not grow during the second one.
        player.pause();
        Thread.sleep(100);
        int paused = playedSize();
        Thread.sleep(100);
        assertEquals(paused, playedSize());
        player.resume();
        await(() -> playedSize() > paused);
        // For this one-second file, seek accepts 0 and 1 and refuses 2.
        assertTrue(player.seek(0));
        assertTrue(player.seek(1));
        assertFalse(player.seek(2));

        // restart reports 1 and 2 again; stop reports 6 and stops the audio player.
        player.restart();
        assertEquals(Arrays.asList("play 1", "play 2"), take());
        player.stop();
        assertEquals(Collections.singletonList("play 6"), take());
        assertFalse(player.getAudioPlayer().isPlaying());

        // A stream takes the format options and has no timeline to seek in.
        player.config(0, "rtsp_transport", "tcp");
        player.startURL(STREAM);
        assertEquals(Arrays.asList("play 1", "play 2"), take());
        assertFalse(player.seek(1));
        // After release, stop reports nothing.
        player.release();
        player.stop();
        assertEquals(Collections.emptyList(), take());
    }

    @Test
    public void recordsStreamAndMicrophone() throws Exception {
        File dir = new File(app.getCacheDir(), "records");
        newPlayer().startURL(STREAM);
        // Discards the play events of startURL.
        take();

        File clip = new File(dir, "clip.mp4");
        player.startRecord(clip.getPath());
        assertTrue(player.isRecording());
        // The stream's audio goes into the file.
        byte[] audio = {1, 2, 3, 4};
        // An Annex B start code followed by a NAL header byte and three payload bytes.
        byte[] video = {0, 0, 0, 1, 0x65, 9, 8, 7};
        player.playAudio(audio, 0);
        player.playVideo(video, 0);
        Thread.sleep(30);
        assertTrue(player.getRecordDuration() >= 30);
        player.stopRecord();
        assertFalse(player.isRecording());
        assertEquals(Arrays.asList("record 1 clip.mp4 0", "record 2 clip.mp4 0"), take());
        // The file holds the audio bytes followed by the video bytes, in the order they were
        // passed in.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 0, 0, 0, 1, 0x65, 9, 8, 7}, Files.readAllBytes(clip.toPath()));

        // Microphone capture for an .amr recording: denied, then granted.
        File talk = new File(dir, "talk.amr");
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Denied: record status 3 with code 8, and no recording starts.
        player.startRecordCollect(talk.getPath());
        assertFalse(player.isRecording());
        assertEquals(Collections.singletonList("record 3 talk.amr 8"), take());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Each read fills the block with 5s and takes 20 ms. An interrupt returns 0 so the reading
        // thread can end.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 5);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        List<String> lengths = Collections.synchronizedList(new ArrayList<>());
        // Returns the data unchanged, recording only the two lengths.
        player.setAudioDataListener((p, data, inLen, outLen) -> {
            lengths.add(inLen + " " + outLen);
            return data;
        });
        player.startRecordCollect(talk.getPath());
        assertTrue(player.isRecording());
        // The microphone's audio only: the stream's is left out.
        player.playAudio(audio, 0);
        Thread.sleep(300);
        player.stopRecord();
        assertEquals(Arrays.asList("record 1 talk.amr 0", "record 2 talk.amr 0"), take());
        // The audio data listener gets each block's size and the 8 kHz rate.
        assertFalse(lengths.isEmpty());
        assertEquals(Collections.nCopies(lengths.size(), "320 8000"), lengths);
        byte[] voice = Files.readAllBytes(talk.toPath());
        // At least one 320-byte block reached the file.
        assertTrue(voice.length >= 320);
        byte[] fives = new byte[voice.length];
        Arrays.fill(fives, (byte) 5);
        // Every byte is 5: neither the stream's audio nor any header is in the file.
        assertArrayEquals(fives, voice);
    }

    @Test
    public void statusAndRecordStatusPathsAndAuthRefusal() throws Exception {
        newPlayer();
        // Recording needs a started player; stopping without a recording reports it.
        player.startRecord(new File(app.getCacheDir(), "early.mp4").getPath());
        player.startRecord("bare.mp4");
        player.stopRecord();
        // startRecord before startURL reports 6 for each path; stopRecord with nothing recording
        // reports 7 with an empty path.
        assertEquals(Arrays.asList("record 6 early.mp4 0", "record 6 bare.mp4 0", "record 7  0"), take());

        // No URL yet, or a local file that is missing: the player fails.
        assertTrue(player.restart());
        player.startURL(new File(app.getCacheDir(), "missing.wav").getPath());
        assertEquals(Arrays.asList("play 1", "play 7", "play 1", "play 7"), take());

        player.startURL(STREAM);
        take();
        player.startRecord(new File(app.getCacheDir(), "a/b/c.mp4").getPath());
        player.startRecord("x.a");
        // The path under a/b reports 5, while "x.a" reports nothing.
        assertEquals(Collections.singletonList("record 5 c.mp4 0"), take());
        assertFalse(player.isRecording());

        // The licence check stays refused, whatever the configuration.
        ZJAuthManager auth = ZJAuthManager.shared();
        // config accepts non-empty credentials, but isAuthOK stays false. Debug mode does not
        // change that, and empty credentials make config return false.
        assertTrue(auth.config(app, "app-id", "app-secret"));
        assertFalse(auth.isAuthOK());
        auth.openDebugMode();
        assertFalse(auth.config(app, "", ""));
        assertFalse(auth.isAuthOK());
    }
}

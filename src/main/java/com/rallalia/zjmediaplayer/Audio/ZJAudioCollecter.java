/*
 * Captures microphone audio with AudioRecord on a worker thread and passes it to a listener,
 * either as raw PCM blocks or as AAC frames from a MediaCodec encoder. config sets rate, channel
 * layout and bitrate. start and startPCM build the recorder, plus the encoder and the echo
 * canceler when they apply, then launch run, which loops while isRun. stop clears isRun, joins the
 * thread and releases everything. The isAAC flag is shared by initAudioCodec and run, and stop
 * resets it. getSessionId exposes the recorder's session for playback linking.
 */
package com.rallalia.zjmediaplayer.Audio;

import android.Manifest;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;

import com.rallalia.zjlog.ZJLog;
import com.rallalia.zjmediaplayer.utils.PermissionUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ZJAudioCollecter implements Runnable
{
    private final static String TAG = "AudioCollecter";
    private Context mContext = null;

    public interface OnAudioRecordListener
    {
        void onVoiceRecord(byte[] data, long timestampUs);
    }

    private static ZJAudioCollecter instance = null;

    /**
     * Lazily creates one instance with a null context, so start skips its permission check for it.
     */
    public static ZJAudioCollecter shared()
    {
        if(instance == null)
        {
            synchronized (ZJAudioCollecter.class)
            {
                if(instance == null)
                {
                    instance = new ZJAudioCollecter(null);
                }
            }
        }
        return instance;
    }

    private String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;

    /**
     * Defaults are 44100 Hz at 128 kbps, mono 16-bit, with 1024 samples per encoder frame.
     */
    private int mSamplerate = 44100;
    private int mBitrate = 128*1000;

    private int mChannel = AudioFormat.CHANNEL_IN_MONO;
    private int mFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int mSamplesPerFrame = 1024;

    private boolean isAAC = true;
    private boolean isRun = false;
    /**
     * Read size chosen by initAudioCodec. run sizes its PCM array from it, so it must be set
     * before the thread starts.
     */
    private int mBufferSize = 0;


    private MediaCodec mAudioEncoder;
    private AudioRecord mAudioRecoder;
    private  Thread thread;
    private AcousticEchoCanceler mAcousticEchoCanceler = null;

    private OnAudioRecordListener onAudioRecordListener = null;
    private boolean mAecEnable = false;

    public ZJAudioCollecter(Context context)
    {
        this.mContext = context;
    }

    public void setContext(Context context)
    {
        this.mContext = context;
    }

    public OnAudioRecordListener getOnAudioRecordListener()
    {
        return onAudioRecordListener;
    }

    public void setOnAudioRecordListener(OnAudioRecordListener l)
    {
        onAudioRecordListener = l;
    }

    public boolean isCollecting()
    {
        return isRun;
    }

    /**
     * A channel count of 1 gives mono; any other value, 0 included, gives stereo. A non-positive
     * bitrate keeps the previous one.
     */
    public void config(int samplerate, int channels, int bitrate)
    {
        this.mSamplerate = samplerate;
        if(channels == 1)
        {
            this.mChannel = AudioFormat.CHANNEL_IN_MONO;
        }
        else
        {
            this.mChannel = AudioFormat.CHANNEL_IN_STEREO;
        }
        if(bitrate > 0)
        {
            this.mBitrate = bitrate;
        }
    }

    /**
     * -1 until the recorder exists, so callers fall back to a default session.
     */
    public int getSessionId()
    {
        if(mAudioRecoder != null)
        {
            return mAudioRecoder.getAudioSessionId();
        }
        return -1;
    }

    /**
     * The flag is stored even without a canceler, so initAudioCodec can apply it later. Returns
     * true only when a canceler exists and accepts the change.
     */
    public boolean setEnableAec(boolean enable)
    {
        mAecEnable = enable;
        if(mAcousticEchoCanceler == null)
        {
            return false;
        }
        if(mAcousticEchoCanceler.setEnabled(enable) != AudioEffect.SUCCESS)
        {
            ZJLog.error("AcousticEchoCanceler set enabled failed");
            return false;
        }
        if(enable)
        {
            ZJLog.debug("Audio player AEC on");
        }
        else
        {
            ZJLog.debug("Audio player AEC off");
        }
        return true;
    }

    private void addADTStoPacket(byte[] packet, int packetLen)
    {
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF9;
        packet[2] = (byte) 0x50;
        packet[3] = (byte) (0x40 + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * Builds nothing while a recorder exists. In AAC mode the buffer is 10 frames, 10240 bytes,
     * unless the device minimum is larger. With a minimum of 14000: (13 + 1) * 1024 * 2 = 28672
     * bytes.
     */
    private void initAudioCodec()
    {
        if(mAudioRecoder == null && mSamplerate >= 0)
        {
            int minbufferSize = AudioRecord.getMinBufferSize(mSamplerate, mChannel, mFormat);

            mBufferSize = mSamplesPerFrame * 10;

            if(this.isAAC)
            {
                if(mBufferSize < minbufferSize)
                {
                    mBufferSize = ((minbufferSize / mSamplesPerFrame) + 1) * mSamplesPerFrame * 2;
                }
            }
            else
            {
                // PCM mode caps the read size at 320 bytes, which is also the size of each block
                // given to the listener; the recorder still gets at least its minimum buffer.
                mBufferSize = (minbufferSize > 320)?320:minbufferSize;
            }

            // The AAC encoder is configured for the LC profile, with its channel count taken from
            // the mono or stereo layout.
            if(isAAC)
            {
                MediaFormat format = new MediaFormat();
                format.setString(MediaFormat.KEY_MIME, MIME_TYPE);
                format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                        MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSamplerate);
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mChannel == AudioFormat.CHANNEL_IN_MONO ? 1 : 2);
                format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
                format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
                try
                {
                    mAudioEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                mAudioEncoder.configure(format, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
                mAudioEncoder.start();
            }
            // The recorder gets the larger of the chosen size and the device minimum.
            mAudioRecoder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    mSamplerate, mChannel, mFormat, Math.max(mBufferSize, minbufferSize));
            //启用回声消除
            if(mAecEnable)
            {
                // The canceler must come after the recorder, because it binds to the recorder's
                // session id. setEnableAec then switches it on.
                initAec();
                setEnableAec(mAecEnable);
            }
            // Recording begins here, before the worker thread exists.
            mAudioRecoder.startRecording();
        }
    }

    /**
     * Leaves the canceler null when the device lacks support or no recorder session exists.
     */
    private void initAec()
    {
        if(!AcousticEchoCanceler.isAvailable())
        {
            ZJLog.error("Not support auido AEC");
            return;
        }
        if(this.getSessionId() < 0)
        {
            ZJLog.error("No init auido record");
            return;
        }
        mAcousticEchoCanceler = AcousticEchoCanceler.create(this.getSessionId());
        if(mAcousticEchoCanceler == null)
        {
            ZJLog.error("AcousticEchoCanceler create failed");
        }
    }

    /**
     * Each resource is null-checked and nulled, so calling this twice is harmless.
     */
    private void releaseAudioCodec()
    {
        if(mAudioRecoder != null)
        {
            mAudioRecoder.stop();
            mAudioRecoder.release();
            mAudioRecoder = null;
        }
        if (mAudioEncoder != null)
        {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
        if(mAcousticEchoCanceler != null)
        {
            mAcousticEchoCanceler.release();
            mAcousticEchoCanceler = null;
        }
    }

    /**
     * Does nothing while a thread exists. isRun is set before the thread starts, so run does not
     * exit at once.
     */
    public void start()
    {
        if(thread == null)
        {
            if(mSamplerate <= 0 || mChannel <= 0)
            {
                return;
            }
            if(mContext != null && !PermissionUtils.checkPermission(mContext, Manifest.permission.RECORD_AUDIO))
            {
                ZJLog.error("Audio collecter no record permission");
                return;
            }
            isRun = true;
            initAudioCodec();
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * The mode must be set before start, because initAudioCodec and run read it.
     */
    public void startPCM()
    {
        isAAC = false;
        this.start();
    }

    /**
     * Joining before release means run never reads from a recorder or encoder that has been freed.
     */
    public void stop()
    {
        isRun = false;
        // Back to the default AAC mode, so a later start() encodes again; startPCM clears it.
        isAAC = true;
        if (thread != null)
        {
            try
            {
                thread.join();
                thread = null;
            }
            catch (InterruptedException e)
            {
            }
        }
        releaseAudioCodec();
    }

    @Override
    public void run()
    {
        MediaCodec.BufferInfo bufferInfo = null;
        if(isAAC)
        {
            bufferInfo = new MediaCodec.BufferInfo();
        }
        // In PCM mode this one array is reused for every read, so a listener must copy it before
        // the next block arrives.
        byte[] bufferArray = new byte[mBufferSize];
        while (isRun)
        {
            //终止当前的请求
            if(this.mAudioRecoder == null)
            {
                break;
            }
            if(!isAAC)
            {
                //输出PCM数据
                mAudioRecoder.read(bufferArray, 0, mBufferSize);
                if(onAudioRecordListener != null)
                {
                    // The timestamp is the delivery time in microseconds, not the capture time.
                    onAudioRecordListener.onVoiceRecord(bufferArray, System.nanoTime() / 1000);
                }
                //继续执行
                continue;
            }

            ByteBuffer[] inputBuffers = mAudioEncoder.getInputBuffers();
            // Blocks until an input buffer is free; each read is 1024 16-bit samples, 2048 bytes.
            int index = mAudioEncoder.dequeueInputBuffer(-1);
            if (index >= 0)
            {
                final ByteBuffer buffer = inputBuffers[index];
                ((Buffer) buffer).clear();
                // Reads 2048 bytes straight into the codec's input buffer. The byte count actually
                // read is queued with a microsecond timestamp.
                int length = mAudioRecoder.read(buffer, mSamplesPerFrame * 2);
                mAudioEncoder.queueInputBuffer(index, 0, length, System.nanoTime() / 1000, 0);
                int outputBufferIndex = 0;
                ByteBuffer[] encoderOutputBuffers = mAudioEncoder.getOutputBuffers();

                do
                {
                    // Drains output with a 100 µs timeout until the encoder has none ready. One
                    // input may yield zero or several frames.
                    outputBufferIndex = mAudioEncoder.dequeueOutputBuffer(
                            bufferInfo, 100);
                    if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
                    {
                        break;
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                    {
                        // Buffer indices refer to the new array after this change, so it is
                        // fetched again.
                        encoderOutputBuffers = mAudioEncoder.getOutputBuffers();
                    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                    {
                        final MediaFormat format = mAudioEncoder.getOutputFormat();
                    } else if (outputBufferIndex < 0)
                    {
                    } else
                    {
                        final ByteBuffer outputBuffer = encoderOutputBuffers[outputBufferIndex];
                        if (outputBuffer == null) {
                            throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex +
                                    " was null");
                        }
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                        {
                            // Codec config data is not forwarded
                            bufferInfo.size = 0;
                        }
                        //处理送流数据
                        if (bufferInfo.size != 0 && isRun)
                        {
                            ((Buffer) outputBuffer).position(bufferInfo.offset);
                            ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);

                            if(onAudioRecordListener != null)
                            {
                                byte[] ret = new byte[bufferInfo.size];
                                outputBuffer.get(ret);
                                onAudioRecordListener.onVoiceRecord(ret, bufferInfo.presentationTimeUs);
                            }
                        }
                        // Released whether or not it was delivered, so the encoder can reuse the
                        // buffer.
                        mAudioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                    }
                } while (true);
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
    }

}

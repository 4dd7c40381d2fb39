package com.rallalia.zjmediaplayer.Audio;

import android.util.Size;

/**
 * Volume measurement helpers for PCM audio buffers.
 */
public class ZJAudioTool {
    /**
     Calculates the volume of a block of 16-bit little-endian PCM samples:
     Width: RMS amplitude
     Height: db
     
     @param data Sampled PCM data
     @return RMS amplitude and db
     */
    public static Size calculateRealVolume(byte[] data) {
        if (data == null || data.length == 0) {
            return new Size(0, 0);
        }

        long sumOfSquares = 0;
        
        // An odd trailing byte is ignored. A 1-byte array gives 0/0 = NaN, which ends up as (0,
        // 0).
        int dataLen = data.length / 2;
        
        double value = 0;
        
        for (int i = 0; i < dataLen; i++) {
            // Unsigned low byte plus signed high byte. For example, 0x34, 0x12 gives 0x1234 =
            // 4660.
            short sample = (short)(Short.valueOf((short)(data[i * 2] & 0xFF)) + Short.valueOf((short)(data[i * 2 + 1] << 8)));
            // Each square is at most 32768² and fits in an int. The sum is kept in a long.
            sumOfSquares += (sample * sample);
        }
        
        value = sumOfSquares / (double) dataLen;
        value = value / 4;
        
        int db = 0;
        if (value > 0) {
            double log10Value = Math.log10(value);
            // For example, value 10000 gives 40 dB and a width of 100.
            db = (int)(log10Value * 10);
        }
        
        int rms = (int)Math.sqrt(value);
        
        return new Size(rms,db);
    }


}

/*
 * Converts 16-bit PCM samples to and from little-endian byte pairs, measures a block's peak level,
 * scales samples in place by a fixed factor or a clamped gain, and builds the path of a numbered
 * talk animation frame. The byte helpers and peakLevel share static buffers, so each call
 * overwrites the previous result.
 */
package com.zaltatro.talking.media;

import com.zaltatro.talking.util.StoragePaths;

public class AudioUtil
{
    /**
     * Shared two-byte result of shortToBytes; every call overwrites it, so read or copy it before
     * calling again.
     */
    private static byte[] sampleBytes = new byte[2];
    private static byte[] pcmBuffer;
    
    public static byte[] shortToBytes(final short sample) {
        int value = sample;
        for (int i = 0; i < AudioUtil.sampleBytes.length; ++i) {
            // Low byte first: sample -2 gives 0xFE, then after the arithmetic shift 0xFF.
            AudioUtil.sampleBytes[i] = (byte)(value & 0xFF);
            value >>= 8;
        }
        return AudioUtil.sampleBytes;
    }
    
    public static short bytesToShort(final byte low, final byte high) {
        // Masking low stops its sign from spreading into the high byte, so (0xFE, 0xFF) rebuilds
        // -2.
        return (short)(high << 8 | (low & 0xFF));
    }
    
    public static int peakLevel(final short[] samples, final int count) {
        // The buffer is reused until count changes.
        if (AudioUtil.pcmBuffer == null || AudioUtil.pcmBuffer.length != count * 2) {
            AudioUtil.pcmBuffer = new byte[count * 2];
        }
        for (int i = 0; i < samples.length; ++i) {
            final short sample = samples[i];
            final byte[] bytes = shortToBytes(sample);
            AudioUtil.pcmBuffer[i * 2] = bytes[0];
            AudioUtil.pcmBuffer[i * 2 + 1] = bytes[1];
        }
        int peak = 0;
        for (int i = 0; i < AudioUtil.pcmBuffer.length / 2; ++i) {
            final short value = bytesToShort(AudioUtil.pcmBuffer[i * 2], AudioUtil.pcmBuffer[i * 2 + 1]);
            if (Math.abs(value) > peak) {
                peak = Math.abs(value);
            }
        }
        // Integer scaling: a peak of 32767 gives 32767*159/26214 = 198, and silence gives 0.
        return Math.abs(peak * 159 / 26214);
    }
    
    public static void attenuate(final short[] samples, final int offset, final int count) {
        for (int i = 0; i < count; ++i) {
            samples[i] = (short)(samples[i] * 0.8f);
        }
    }
    
    public static void applyGain(final short[] samples, final int offset, final int count, final float gain) {
        for (int i = 0; i < count; ++i) {
            int value = (int)(samples[i] * gain);
            // Clamping stops wrap-around, so 20000 at gain 2.0 becomes 32767 rather than a
            // negative value.
            if (value > 32767) {
                value = 32767;
            }
            else if (value < -32768) {
                value = -32768;
            }
            samples[i] = (short)value;
        }
    }
    
    public static String getImagePath(int frame) {
        final String prefix = StoragePaths.animationsDir + "talk/zuixing_00";
        // Clamps to 1..15 and pads values below 10: frame 3 ends in zuixing_0003.jpg.sd, and frame
        // 20 in zuixing_0015.jpg.sd.
        if (frame <= 0) {
            frame = 1;
        }
        else if (frame >= 15) {
            frame = 15;
        }
        Object o;
        if (frame < 10) {
            o = "0" + frame;
        }
        else {
            o = frame;
        }
        return prefix + o + ".jpg.sd";
    }
}

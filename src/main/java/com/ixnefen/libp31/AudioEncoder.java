/*
 * Wraps a native encoder handle. Each PCM frame gets a wall-clock timestamp and, when echo
 * cancellation is on and the frame is not muted, goes through LibAecNative with a playback delay;
 * it is then inserted into the native encoder. Settings are volatile fields that callers write and
 * encodeAudio reads per frame. The handle is read and cleared under the object's monitor, so close
 * cannot run during an insert.
 */
package com.ixnefen.libp31;

import android.content.Context;

import com.ixnefen.libaec.LibAecNative;
import com.ixnefen.libp31.utils.DeviceUtil;

public class AudioEncoder {
    private static final String TAG = "libP31-AudioEncoder";

    private long nativeHandle;

    private final int sampleRate;
    private final int channels;
    private final int frameSize;

    /**
     * Starts at the device latency from DeviceUtil; used only when useCustomDelay is set and the
     * value is above zero.
     */
    private volatile int delayMs;
    private volatile boolean aecEnabled;
    private volatile boolean useCustomDelay;

    public AudioEncoder(Context context, long handle, int sampleRate, int channels, int frameSize) {
        this.nativeHandle = handle;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.frameSize = frameSize;
        this.delayMs = DeviceUtil.getAudioLatency(context);
        PSLog.s(TAG, "mDelayMs = " + delayMs + ", mSampleRate = " + this.sampleRate);
    }

    public void setAudioProcessing(boolean aecEnabled, boolean useCustomDelay) {
        this.aecEnabled = aecEnabled;
        this.useCustomDelay = useCustomDelay;
    }

    public void setDelayMs(int delayMs) {
        this.delayMs = delayMs;
    }

    /**
     * Returns early without any processing when the handle is already closed.
     */
    public void encodeAudio(byte[] audioData, int length, long audioRouteTag, boolean muted) {
        synchronized (this) {
            if (nativeHandle == 0) {
                return;
            }
        }

        // Milliseconds times 1000 gives microseconds; the value is passed to the encoder as ptsUs.
        long ptsUs = System.currentTimeMillis() * 1000;

        if (aecEnabled && !muted) {
            int delay = 0;
            // Example: with no usable custom delay and a player delay of 40 ms, a delay of 50 is
            // passed.
            if (useCustomDelay && this.delayMs > 0) {
                delay = this.delayMs;
            } else {
                delay = LibAecNative.GetPlayerDelay() + 10;
            }

            LibAecNative.APMProcessStream(
                    sampleRate,
                    frameSize,
                    channels,
                    audioData,
                    length,
                    delay,
                    0);
        }
        // The handle is checked again because close may have run while echo processing ran outside
        // the lock.
        synchronized (this) {
            if (nativeHandle != 0) {
                int retCode = PSJNILib.audioEncoderInsert(nativeHandle, audioData, length, ptsUs, 0, audioRouteTag);
                if (retCode != 0) {
                    PSLog.e(TAG, "PSJNILib.audioEncoderInsert error " + retCode);
                }
            }
        }
    }

    /**
     * Zeroing the handle makes later encodeAudio calls return without inserting.
     */
    public synchronized void close() {
        PSJNILib.audioEncoderClose(nativeHandle);
        nativeHandle = 0;
    }
}

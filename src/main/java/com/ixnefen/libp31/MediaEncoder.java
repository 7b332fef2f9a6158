package com.ixnefen.libp31;

import android.content.Context;

public class MediaEncoder implements AudioSource {
    private final AudioEncoder encoder;
    private volatile boolean muted;
    private volatile byte[] scratchBuffer;

    public MediaEncoder(Context context, long encoderHandle, int sampleRate, int numberOfChannels) {
        // The step is one hundredth of a second in samples: 48000 Hz gives 480, and integer
        // division truncates 44100 Hz to 441.
        int minStep = sampleRate / 100;
        encoder = new AudioEncoder(context, encoderHandle, sampleRate, numberOfChannels, minStep);
    }

    @Override
    public void setMuted(boolean mute) {
        // Muting only switches which buffer pushPcm encodes; capture itself keeps going.
        muted = mute;
    }

    @Override
    public void setAudioProcessing(boolean aecEnabled, boolean useCustomDelay) {
    }

    @Override
    public boolean isAecEnabled() {
        return false;
    }

    @Override
    public void setDelayMs(int delayMs) {
    }

    @Override
    public void enableAudioEffects(int sessionId) {

    }

    @Override
    public void pushPcm(byte[] audioData, int bytesRead, long audioRouteTag) {
        // The zero-filled buffer is regrown whenever a read is longer than it, so bytesRead
        // never goes past its end.
        if (scratchBuffer == null || scratchBuffer.length < bytesRead) {
            scratchBuffer = new byte[bytesRead];
        }
        // while muted, the zero-filled buffer is encoded instead of the captured data
        if (muted) {
            encoder.encodeAudio(scratchBuffer, bytesRead, audioRouteTag, true);
        } else {
            encoder.encodeAudio(audioData, bytesRead, audioRouteTag, false);
        }
    }

    @Override
    public int startCapture() {
        return 0;
    }

    @Override
    public void stopCapture() {
        encoder.close();
    }
}

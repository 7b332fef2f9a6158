/*
 * Capture-side contract that AudioCapture implements: mute and echo-processing settings, PCM
 * injection through pushPcm, and starting and stopping capture.
 */
package com.ixnefen.libp31;

public interface AudioSource {
    int BUFFER_COUNT = 16;
    int MONO_CHANNEL_CONFIG = 10;
    int PERCENT_SCALE = 100;

    void setMuted(boolean mute);

    void setAudioProcessing(boolean aecEnabled, boolean useCustomDelay);

    boolean isAecEnabled();

    void setDelayMs(int delayMs);

    void enableAudioEffects(int audioSession);

    void pushPcm(byte[] audioData, int length, long audioRouteTag);

    int startCapture();

    void stopCapture();
}

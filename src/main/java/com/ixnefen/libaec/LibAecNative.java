/*
 * Declares the native entry points of an echo-cancellation library, which is loaded when the class
 * is first used. Every call goes straight to native code and returns its int status or value.
 */
package com.ixnefen.libaec;

/**
 * Java tier of the native echo canceller (WebRTC audio processing module).
 */
public final class LibAecNative {

    static {
        // Runs once when the class initializes; if the library cannot be loaded,
        // UnsatisfiedLinkError is thrown on first use of the class.
        System.loadLibrary("aec");
    }

    private LibAecNative() {
    }

    public static native int APMInit(int mode, String tracePath);

    /**
     * Cancels echo in data in place, given the playout delay in ms.
     */
    public static native int APMProcessStream(int sampleRate, int frameSize, int channels, byte[] data,
                                              int length, int delayMs, int driftMs);

    public static native int APMSetEcStatus(boolean enable, int ecMode);

    public static native int APMSetAecmMode(int aecmMode, boolean comfortNoise);

    /**
     * Delay of the audio player in ms, as last measured by the native side.
     */
    public static native int GetPlayerDelay();
}

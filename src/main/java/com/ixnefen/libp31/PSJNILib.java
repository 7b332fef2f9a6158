package com.ixnefen.libp31;

/**
 * Java tier of the native encoder, packer and recorder (pslstreaming). Handles returned by the
 * init calls are 0 on failure; int results are 0 on success unless named otherwise.
 */
public final class PSJNILib {

    static {
        System.loadLibrary("pslstreaming");
    }

    private PSJNILib() {
    }

    public static native int GlobalInit(int logSize, String appId, String rootDir, int logLevel,
                                        String deviceId, String coopId, String versionCodes);

    // pixel conversions, writing into dst
    public static native void NV21ToNV12(byte[] src, byte[] dst, int width, int height);

    public static native void NV21ToYV12(byte[] src, byte[] dst, int width, int height);

    public static native void cropNV21(byte[] src, byte[] dst, int x, int y, int width, int height);

    public static native void rotateToPortrait(byte[] src, byte[] dst, int width, int height);

    public static native void flipImageVertical(byte[] src, byte[] dst, int width, int height);

    // streaming: packer events come back through PslStreamingCallback with registrationId
    public static native void setPackerParam(int maxDelayThreshold, int reserved, String pushUrl,
                                             int bitRateMaxPercent, int bitRateMinPercent, int fpsMinPercent);

    public static native int initEncoderPacker(int registrationId, int encoderType, int width, int height,
                                               int ratioWidth, int ratioHeight, int bitRate, int fps,
                                               int iFrameInterval);

    public static native int encodeFrame(byte[] data, int offset, int size, long dts, long pts, long extraTs);

    public static native int encodeFrameN(long frameBuffer, int size, int frameType, long dts, long pts,
                                          long extraTs);

    public static native void releaseEncoderPacker(int reason);

    public static native int setAudioParam(int encodeBitrate, int sampleRate, int channelNum,
                                           int elementSize, int encoderType);

    public static native void setTargetDelay(int ms);

    public static native int PZBCAddInfo(String url, String pzbData);

    public static native void onNetWorkChange(int connected);

    // encoded frames are delivered to transcoder.onAudioFrameEncoded
    public static native long audioEncoderInit(Transcoder transcoder, int encoderType, int bitRate,
                                               int channelNum, int sampleRate, int elementSize);

    public static native int audioEncoderInsert(long handle, byte[] data, int length, long ptsUs,
                                                int reserved, long audioRouteTag);

    public static native void audioEncoderClose(long handle);

    // local recording
    public static native long recordInit(int registrationId, int type, int width, int height, int bitRate,
                                         int fps, int iFrameInterval, int audioBitRate, int audioSampleRate,
                                         int audioChannelNum, int audioEncoderType);

    public static native int recordStart(long handle, String path, int resetSize);

    public static native int recordSample(long handle, byte[] data, int offset, int size, long dts, long pts,
                                          long extraTs);

    public static native int recordSampleN(long handle, long frameBuffer, int size, int frameType, long dts,
                                           long pts, long extraTs);

    public static native void recordStop(long handle);

    public static native void recordRelease(long handle);

    // push statistics
    public static native int getdatabr();

    public static native int getnetbr();

    public static native int getdelayms();

    public static native int getdatastatus();
}

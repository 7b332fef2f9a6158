/*
 * Exposes the native functions of the bundled libraries as static methods and wraps a few of them
 * in Java logic. globalInit is the entry point: it loads the libraries once, runs
 * Base_Global_Init, then starts a background thread that creates the pzvt context and stores its
 * handle in sPzvtHandle. Until that thread finishes, the handle stays zero, so togglePzvtFrequency
 * does nothing and getPzvt falls back to local time. Calling any native method before the
 * libraries are loaded throws UnsatisfiedLinkError.
 */
package com.ixnefen.ps_native;

/**
 * Android Java tier API for PI_iLiveBase.
 */

public final class PIiLiveBaseJNI {

    private static boolean sNativeLibrariesLoaded = false;

    /**
     * Synchronized so that concurrent callers load the libraries at most once. The flag is set
     * only after all five loads return, so if one throws, a later call starts again from the first
     * library.
     */
    private static synchronized void loadNativeLibraries() {
        if (!sNativeLibrariesLoaded) {
            System.loadLibrary("c++_shared");
            System.loadLibrary("protobuf_lite.cr");
            System.loadLibrary("PI_iLiveBase");
            System.loadLibrary("FraunhoferAAC");
            System.loadLibrary("pslstreaming");
            sNativeLibrariesLoaded = true;
        }
    }

    private PIiLiveBaseJNI() {
    }


    /********************************* PI global settings *********************************/

    public static native String Room_Server_Post(int ndSelect, String request, String content, int timeout);

    /**
     * Domain name added to native layer.
     */
    public static native int Add_RS_Domain(int ndSelect);

    /********************************* Basic environment settings *********************************/
    public static native int Base_Global_Init(int ndSelect, int rsPort, int pisPort);

    /********************************* System property settings *********************************/
    //java传递设备型号，系统版本、硬件等信息到服务端
    //deviceType：设备型号、deviceVersion：系统版本、deviceGroup：硬件集合
    public static native int PI_set_device_info(String deviceType, String deviceVersion, String deviceGroup);

    //java获取用于上传服务端的设备信息
    public static native String PI_get_device_info();

    //平台API，返回连麦所需要的本设备和对方设备的延时audio_delay和同步延时audio_sync_delay
    public static native int[] PI_get_audio_delay(int audio_delay, int audio_sync_delay);


    // pzvt interfaces
    /////////////////////////////////////////////////////////////////////
    public static final int PZVT_FREQ_HIGH = 0;
    /**
     * These constants are the freq values passed to togglePzvtFrequency.
     */
    public static final int PZVT_FREQ_LOW = 1;
    public static final int PZVT_FREQ_STOP = 2;

    /**
     * Called by globalInit; no need to call this manually.
     */
    public static native long PI_pzvtGlobalInit(int ndSelect);

    public static native void PI_hibernatePzvt(long context);

    public static native int PI_resumePzvt(long context);

    public static native void PI_togglePzvtFrequency(long context, int freq);

    public static native void PI_stopPzvt(long context);

    public static native double[] PI_getPzvtData(long context);

    /**
     * Volatile so that a handle written by the init thread is seen by callers on other threads;
     * zero means the context is not created yet.
     */
    private static volatile long sPzvtHandle;
    /**
     * Returns at once without waiting; the handle appears whenever the native init finishes.
     */
    private static void initPzvt(final int ndSelect) {
        Thread t = new Thread() {
            @Override
            public void run() {
                sPzvtHandle = PI_pzvtGlobalInit(ndSelect);
            }
        };
        t.start();
    }

    public static void togglePzvtFrequency(int freq) {
        if (sPzvtHandle != 0) {
            PI_togglePzvtFrequency(sPzvtHandle, freq);
        }
    }

    /**
     * Adds the sum of the first two native values, scaled by 1000 and so read as seconds, to the
     * local clock; for example 0.5 and 0.25 add 750 ms. It returns -1 when the native data is
     * null.
     */
    public static long getPzvt() {
        if (sPzvtHandle == 0) {
            // return local system's time
            return System.currentTimeMillis();
        } else {
            double[] pzvt = PI_getPzvtData(sPzvtHandle);
            if (pzvt == null) {
                return -1;
            } else {
                double nowMs = System.currentTimeMillis();
                double pzvtMs = pzvt[0] + pzvt[1];
                return (long)(nowMs + pzvtMs * 1000.0);
            }
        }
    }

    /**
     * The order is required: the natives must be loaded before the base init, and the pzvt thread
     * is started last.
     */
    public static void globalInit(int ndSelect, int rsPort, int pisPort) {
        loadNativeLibraries();

        PIiLiveBaseJNI.Base_Global_Init(ndSelect, rsPort, pisPort);

        PIiLiveBaseJNI.initPzvt(ndSelect);
    }
}

package com.ixnefen.ps_native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the media engine's native libraries (c++_shared, protobuf_lite.cr, PI_iLiveBase,
 * FraunhoferAAC, pslstreaming), which exist only as Android binaries. A Robolectric shadow,
 * registered in robolectric.properties: the libraries are not loaded, and PIiLiveBaseJNI's native
 * methods answer 0, false or null, as an engine that does nothing would.
 */
@Implements(PIiLiveBaseJNI.class)
public class ShadowPIiLiveBaseJNI {

    @Implementation
    protected static void loadNativeLibraries() {
    }
}

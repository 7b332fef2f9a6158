package io.agora.rtc.internal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Agora engine's native libraries (agora-core and the rest), which exist only as
 * Android binaries. A Robolectric shadow, registered in robolectric.properties: the libraries are
 * not loaded and RtcEngineImpl's native methods answer 0, false or null. It keeps the channel the
 * engine joined (null once it has left), as the Agora server would see it.
 */
@Implements(RtcEngineImpl.class)
public class ShadowRtcEngineImpl {

    public static String channel;

    @Implementation
    protected static void loadNativeLibrary() {
    }

    @Implementation
    protected int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        // Accepts any name, even null; Agora answers invalid names with a negative code.
        channel = channelName;
        return 0;
    }

    @Implementation
    protected int leaveChannel() {
        channel = null;
        return 0;
    }
}

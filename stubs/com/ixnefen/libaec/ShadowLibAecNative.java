package com.ixnefen.libaec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native echo canceller library aec, which exists only as an Android binary. A
 * Robolectric shadow, registered in robolectric.properties: the static initializer does not load
 * it, and LibAecNative's native methods answer 0, as a canceller that leaves audio untouched and
 * measures no player delay would.
 */
@Implements(LibAecNative.class)
public class ShadowLibAecNative {

    @Implementation
    protected static void __staticInitializer__() {
    }
}

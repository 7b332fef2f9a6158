package com.ixnefen.libp31;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library pslstreaming behind PSJNILib, which exists only as an Android
 * binary. A Robolectric shadow, registered in robolectric.properties: the static initializer does
 * not load it, and PSJNILib's native methods answer 0, as an encoder and packer that do nothing
 * would (init handles of 0 read as failure to the callers).
 */
@Implements(PSJNILib.class)
public class ShadowPSJNILib {

    @Implementation
    protected static void __staticInitializer__() {
    }
}

package com.ixnefen.psloglib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library urlnativelib, which exists only as an Android binary. A
 * Robolectric shadow, registered in robolectric.properties: the static initializer does not load
 * it, and PSLogManager's native method answers null, as a library that knows no URL would.
 */
@Implements(PSLogManager.class)
public class ShadowPSLogManager {

    @Implementation
    protected static void __staticInitializer__() {
    }
}

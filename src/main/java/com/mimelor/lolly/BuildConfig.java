package com.mimelor.lolly;

/**
 * The build values the code reads (the Android Gradle plugin would generate this class).
 */
public final class BuildConfig {
    public static final String FLAVOR = "product";
    public static final String VERSION_NAME = "1.0";
}

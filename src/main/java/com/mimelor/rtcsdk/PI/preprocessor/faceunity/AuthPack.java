/*
 * A() always returns null, so callers get no licence bytes.
 */
package com.mimelor.rtcsdk.PI.preprocessor.faceunity;

/**
 * FaceUnity licence data for fuSetup. This build holds no licence, so there is none to give.
 */
public class AuthPack {

    public static byte[] A() {
        return null;
    }
}

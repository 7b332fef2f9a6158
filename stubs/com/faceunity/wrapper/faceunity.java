/*
 * Stand-in for the FaceUnity native wrapper com.faceunity.wrapper.faceunity, written for this
 * project from how its callers use it; it is not the vendor's code.
 * A renderer that is never set up: there is no licence key, so fuSetup always refuses (returns 0)
 * whatever authentication data it gets, and no item is ever created (handle 0). The other calls
 * do nothing; fuBeautifyImage hands the input texture back unchanged.
 */
package com.faceunity.wrapper;

public final class faceunity {

    private faceunity() {
    }

    /** Always refuses: returns 0 (not set up). No licence check can pass. */
    public static int fuSetup(byte[] v3data, byte[] arData, byte[] authData) {
        return 0;
    }

    /** Returns 0, the "no item" handle, since the renderer is not set up. */
    public static int fuCreateItemFromPackage(byte[] data) {
        return 0;
    }

    /** No item exists, so nothing is set; returns 0. */
    public static int fuItemSetParam(int item, String name, double value) {
        return 0;
    }

    /** No item exists, so nothing is set; returns 0. */
    public static int fuItemSetParam(int item, String name, String value) {
        return 0;
    }

    /** Draws nothing and returns the input texture, so frames pass through unchanged. */
    public static int fuBeautifyImage(int texIn, int flags, int width, int height, int frameId, int[] items) {
        return texIn;
    }

    /**
     * This and fuOnDeviceLost have empty bodies, whereas the FaceUnity library frees the item's
     * native resources or the resources tied to the lost GL context.
     */
    public static void fuDestroyItem(int item) {
    }

    public static void fuOnDeviceLost() {
    }
}

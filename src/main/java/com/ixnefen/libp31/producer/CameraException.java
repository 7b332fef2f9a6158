/*
 * Unchecked exception type that trySetTorch catches when applying the torch fails.
 */
package com.ixnefen.libp31.producer;

class CameraException extends RuntimeException {
}

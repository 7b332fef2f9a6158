/*
 * Stand-in for the IM vendor SDK's AnnotationNotFoundException, written for this project.
 * In-memory stand-in, not the vendor's code. Thrown by RongIMClient.registerMessageType when the
 * class has no @MessageTag.
 */
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}

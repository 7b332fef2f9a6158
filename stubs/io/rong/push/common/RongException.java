/*
 * Stand-in for the IM vendor SDK's push RongException, written for this project. In-memory
 * stand-in, not the vendor's code.
 */
package io.rong.push.common;

public class RongException extends Exception {
    public RongException(String message) {
        super(message);
    }
}

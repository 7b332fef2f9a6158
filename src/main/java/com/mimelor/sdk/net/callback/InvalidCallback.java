/*
 * Registered on HttpManager; CallBackEx calls it with server code 99.
 */
package com.mimelor.sdk.net.callback;

public interface InvalidCallback {
    void invalidCallback(int code);
}

/*
 * Callback signalling that a message update succeeded or failed with a code.
 */
package com.mimelor.rongcloud.listener;

public interface IUpdateMessageCallback {
    void onSuccess();
    void onError(int errorcode);
}

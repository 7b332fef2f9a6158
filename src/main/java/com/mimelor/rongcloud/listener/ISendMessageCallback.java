package com.mimelor.rongcloud.listener;

import com.mimelor.rongcloud.BaseMessage;

/**
 * id and msg are passed back on both paths, so a caller can match the result to its request.
 */
public interface ISendMessageCallback {
    void onSuccess(String id, BaseMessage msg);
    void onError(String id, BaseMessage msg, int errorcode);
}

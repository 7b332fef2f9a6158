package com.mimelor.rongcloud.listener;

import com.mimelor.rongcloud.BaseMessage;

/**
 * targetId and msg are passed back on both paths, so a caller can match the result to its
 * request.
 */
public interface ISendMessageCallback {
    void onSuccess(String targetId, BaseMessage msg);
    void onError(String targetId, BaseMessage msg, int errorcode);
}

/*
 * Callback receiving either the fetched message list or an error code.
 */
package com.mimelor.rongcloud.listener;

import io.rong.imlib.model.Message;

import java.util.List;

public interface IGetHistoryMessageCallback {
    void onSuccess(List<Message> uiMessageList);
    void onError(int errorcode);
}

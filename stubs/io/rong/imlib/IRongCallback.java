/*
 * Stand-in for the IM vendor SDK's IRongCallback, written for this project. In-memory stand-in,
 * not the vendor's code.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    /**
     * Result of RongIMClient.sendMessage: onAttached once the message is stored (SENDING), then
     * onSuccess (SENT) or onError (FAILED). Called on the main Looper.
     */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}

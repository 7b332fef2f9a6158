/*
 * Contract between call logic and the signalling transport: actions go out through the send
 * methods with results on a per-call RequestCallBack, while server-pushed events reach the
 * registered SignalingChannelListener.
 */
package com.mimelor.rtcsdk;

import com.zenlenix.account.bean.User;
import com.mimelor.rtcsdk.bean.AccountChangeItem;

public interface iSignalingChannel {
    interface SignalingChannelListener {
        void onError(int code);

        <T extends User> void onDialing(int cid, T dialer, String sdkType);

        void onCancelled(int cid);

        void onRejected(int cid);

        void onAnswer(int cid);

        void onHangup(int cid, int cause);

        void onIncome(int cid, String targetId, AccountChangeItem changeItem);

        void onExpenses(int cid, String targetId, AccountChangeItem changeItem);
    }

    interface RequestCallBack {
        /**
         * request success
         *
         * @param cid communication id
         */
        void onSuccess(int cid);

        /**
         * code is the server or transport error code, and -1 in SignalingChannel when no response
         * was obtained; data is extra integer detail from the response, or 0 when there is none.
         */
        void onError(int code, int data);
    }

    void setListener(SignalingChannelListener listener);

    void sendDialRequest(int hid, RequestCallBack callBack);

    void sendCancelDialRequest(int hid, int cid, RequestCallBack callBack);

    void sendAnswerRequest(int uid, int cid, RequestCallBack callBack);

    void sendRejectRequest(int uid, int cid, RequestCallBack callBack);

    void sendHangUpRequest(int uid, int hid, int cid, RequestCallBack callBack);

    void sendKeepAliveRequest(int uid, int hid, int cid, RequestCallBack callBack);
}

/*
 * Callbacks that trace one call's lifecycle: dialing, cancelling, answering, refusing and hanging
 * up. Each action has a request, a fail-with-code and a success method, plus an on-event method
 * for the remote side. A separate callback reports a keep-alive break.
 */
package com.mimelor.rtcsdk.logs;

public interface ICallTransaction {
    void dial(int hostId);
    void dialFail(int code);
    void dialSuccess(int callId);
    void onDialTimeout();
    void cancelDial();
    void cancelDialFail(int code);
    void cancelDialSuccess();
    void onCancel();
    void onDialing(int callId, String sdkType);

    void answer();
    void answerFail(int code);
    void answerSuccess();
    void onAnswer();

    void refuse();
    void refuseFail(int code);
    void refuseSuccess();
    void onRefuse();

    void hangup();
    void hangupFail(int code);
    void hangupSuccess();
    void onHangup(int reason);

    /**
     * Reports a lost keep-alive with a numeric code, apart from any hangup reason.
     */
    void onKeepLiveBreak(int code);
}

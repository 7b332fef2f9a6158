package com.mimelor.rtcsdk.logs;

/**
 * Call lifecycle events: each outgoing action has a request, fail and success step, plus an on*
 * callback for the remote side.
 */
public interface ICallTransaction {
    void dial(int callId);
    void dialFail(int callId);
    void dialSuccess(int callId);
    void onDialTimeout();
    void cancelDial();
    void cancelDialFail(int callId);
    void cancelDialSuccess();
    void onCancel();
    void onDialing(int callId, String targetId);

    void answer();
    void answerFail(int callId);
    void answerSuccess();
    void onAnswer();

    void refuse();
    void refuseFail(int callId);
    void refuseSuccess();
    void onRefuse();

    void hangup();
    void hangupFail(int callId);
    void hangupSuccess();
    void onHangup(int duration);

    void onKeepLiveBreak(int callId);
}

/*
 * Tracks the receiving side of a call as transaction events keyed by the call's communication id.
 * It reuses DialingTransaction but empties the dialing-side callbacks, and fills in the
 * answer-side ones the parent leaves empty. onDialing stores the id, so any event sent before it
 * carries 0.
 */
package com.mimelor.lolly.monitor;

import com.mimelor.recordupload.BaseEvent;

/**
 * function: 应答事务跟踪（收到请求有关的一系列事件）
 */
public class AnswerTransaction extends DialingTransaction {

    @Override
    protected void action(String action) {
        // Adds the prefix answer_ and this object's hash code. Inherited helpers also route
        // through here, so enterRoom yields answer_video_enter_room@ plus the hash code. Two
        // transactions that share an id therefore still produce distinct event names.
        String type = "answer_" + action + "@" + hashCode();
        BaseEvent.obtain()
                .transaction(type, "" + mCommId);
    }

    @Override
    public void dial(int userId) {
    }

    @Override
    public void dialFail(int code) {

    }

    @Override
    public void dialSuccess(int commId) {

    }

    @Override
    public void cancelDial() {

    }

    @Override
    public void cancelDialFail(int code) {

    }

    @Override
    public void cancelDialSuccess() {

    }

    @Override
    public void onAnswer() {

    }

    @Override
    public void onRefuse() {

    }

    @Override
    public void onDialTimeout() {

    }

    @Override
    public void onDialing(int commId, String sdkType) {
        // The id is stored before the event is sent, so receive_dialing_ already carries it.
        mCommId = commId;
        action("receive_dialing_" + sdkType);
    }

    @Override
    public void onCancel() {
        action("on_cancel");
    }

    @Override
    public void answer() {
        action("answer_request");
    }

    @Override
    public void answerFail(int code) {
        action("answer_request_fail_" + code);
    }

    @Override
    public void answerSuccess() {
        action("answer_request_success");
    }

    @Override
    public void refuse() {
        action("refuse_request");
    }

    @Override
    public void refuseFail(int code) {
        action("refuse_request_fail_" + code);
    }

    @Override
    public void refuseSuccess() {
        action("refuse_request_success");
    }
}

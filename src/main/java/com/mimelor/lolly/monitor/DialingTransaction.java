/*
 * Turns each step of an outgoing call into a transaction event named dialing_ plus a phase and a
 * step, tagged with the call's communication id. The phases are dial, response, video and end,
 * each with a private helper that adds its prefix before calling action. dialSuccess stores the
 * id, so events sent before it carry 0. The incoming-call callbacks are empty here, leaving them
 * to a subclass.
 */
package com.mimelor.lolly.monitor;

import com.mimelor.recordupload.BaseEvent;
import com.mimelor.rtcsdk.PI.IPIEngineTransaction;
import com.mimelor.rtcsdk.logs.ICallTransaction;

/**
 * function: 呼叫事务（发出请求有关的一系列事件）
 */
public class DialingTransaction implements ICallTransaction, IPIEngineTransaction {

    /**
     * Package-visible so that AnswerTransaction can set it. It stays 0 until a call id is known.
     */
    int mCommId = 0;

    /**
     * Every event passes through this method, so a subclass that overrides it changes the naming
     * of all phases. For example, hangupFail(5) gives dialing_end_hangup_fail_5.
     */
    protected void action(String action) {
        String type = "dialing_" + action;
        BaseEvent.obtain().transaction(type, "" + mCommId);
    }

    private void dial(String step) {
        action("dial_" + step);
    }

    @Override
    public void dial(int userId) {
        dial("request_" + userId);
    }

    @Override
    public void dialFail(int code) {
        dial("request_fail_" + code);
    }

    @Override
    public void dialSuccess(int commId) {
        // Stored before the event is sent, so request_success already carries the new id.
        mCommId = commId;
        dial("request_success");
    }

    @Override
    public void cancelDial() {
        dial("cancel");
    }

    @Override
    public void cancelDialFail(int code) {
        // The failure code is not added to this event's name.
        dial("cancel_fail");

    }

    @Override
    public void cancelDialSuccess() {
        dial("cancel_success");
    }

    private void response(String step) {
        action("response_" + step);
    }

    @Override
    public void onAnswer() {
        response("on_answer");
    }

    @Override
    public void onRefuse() {
        response("on_refuse");
    }

    @Override
    public void onDialTimeout() {
        response("on_timeout");
    }

    private void video(String step) {
        action("video_" + step);
    }

    @Override
    public void enterRoom() {
        video("enter_room");
    }

    @Override
    public void enterRoomSuccess() {
        video("enter_room_success");
    }

    @Override
    public void onVideo() {
        video("recv_video");
    }

    @Override
    public void onAudio() {
        video("recv_audio");
    }

    @Override
    public void leaveRoom() {
        video("leave_room");
    }

    @Override
    public void forceShutDown() {
        video("force_shut_down");
    }

    @Override
    public void onMessageOut() {
        video("on_message_out");
    }

    @Override
    public void onMessageIn() {
        video("on_message_in");
    }

    private void end(String step) {
        action("end_" + step);
    }

    @Override
    public void hangup() {
        end("hangup");
    }

    @Override
    public void hangupFail(int code) {
        end("hangup_fail_" + code);

    }

    @Override
    public void hangupSuccess() {
        end("hangup_success");
    }

    @Override
    public void onHangup(int type) {
        end("on_hangup_" + type);
    }

    @Override
    public void onKeepLiveBreak(int code) {
        end("on_keeplive_break_" + code);
    }

    /**
     * This callback is filed under the video phase, giving dialing_video_on_leave_all_room.
     */
    @Override
    public void onLeaveRoom() {
        video("on_leave_all_room");
    }

    @Override
    public void onError(int code) {
        video("on_error_" + code);
    }

    @Override
    public void onFatalError(int code) {
        video("on_fatal_error_" + code);
    }

    /**
     * Incoming-call steps, left empty here; AnswerTransaction supplies them.
     */
    @Override
    public void onDialing(int commId, String sdkType) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void answer() {
    }

    @Override
    public void answerFail(int code) {

    }

    @Override
    public void answerSuccess() {
    }

    @Override
    public void refuse() {
    }

    @Override
    public void refuseFail(int code) {

    }

    @Override
    public void refuseSuccess() {

    }
}

/*
 * Receives the media engine's room lifecycle notifications: join and leave steps, signaling
 * traffic, peer media, errors and forced shutdown.
 */
package com.mimelor.rtcsdk.PI;

public interface IPIEngineTransaction {
    void enterRoom();
    void enterRoomSuccess();
    void leaveRoom();
    void onLeaveRoom();
    void onMessageIn();
    void onMessageOut();
    void onVideo();
    void onAudio();
    void onError(int code);
    void onFatalError(int code);
    void forceShutDown();
}

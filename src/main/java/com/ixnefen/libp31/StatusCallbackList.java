/*
 * Broadcasts each of the four status events to every registered StatusCallback in registration
 * order. An exception thrown by one listener ends the loop, so later listeners miss that event.
 */
package com.ixnefen.libp31;

class StatusCallbackList extends CallbackList<TranscoderCallbacks.StatusCallback> implements TranscoderCallbacks.StatusCallback {
    @Override
    public void onFatalError(int code) {
        for (TranscoderCallbacks.StatusCallback cb : callbacks) cb.onFatalError(code);
    }

    @Override
    public void onStreamingEvent(int event) {
        for (TranscoderCallbacks.StatusCallback cb : callbacks) cb.onStreamingEvent(event);
    }

    @Override
    public void onCaptureStatusChanged(int captureStatus) {
        for (TranscoderCallbacks.StatusCallback cb : callbacks) cb.onCaptureStatusChanged(captureStatus);
    }

    @Override
    public void onNetworkStatusChanged(int networkStatus) {
        for (TranscoderCallbacks.StatusCallback cb : callbacks) cb.onNetworkStatusChanged(networkStatus);
    }
}

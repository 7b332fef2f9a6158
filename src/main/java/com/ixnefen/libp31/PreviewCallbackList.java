/*
 * Passes each preview size change to every registered PreviewCallback in registration order,
 * iterating a snapshot so that mid-dispatch adds and removes leave the loop undisturbed.
 */
package com.ixnefen.libp31;

class PreviewCallbackList extends CallbackList<TranscoderCallbacks.PreviewCallback> implements TranscoderCallbacks.PreviewCallback {
    @Override
    public void onPreviewSizeChanged(int previewWidth, int previewHeight) {
        for (TranscoderCallbacks.PreviewCallback cb : callbacks) {
            cb.onPreviewSizeChanged(previewWidth, previewHeight);
        }
    }
}

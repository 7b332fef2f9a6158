package com.mimelor.rtcsdk;

import android.graphics.Rect;

import com.mimelor.rtcsdk.PI.IPIEngineTransaction;

/**
 * Media side of a call; joinRoom connects and leaveRoom disconnects, with completion reported
 * through MediaEngineListener.
 */
public interface iMediaEngine {

    // Media engine event.
    interface MediaEngineListener {

        /**
         * connect success.
         */
        void onConnected();

        /**
         * disconnect success.
         */
        void onDisconnected();
    }

    // Setter for listener.
    void setListener(final MediaEngineListener listener);

    // Init engine.
    void init();

    void setTransaction(IPIEngineTransaction t);


    // Connect room.
    void joinRoom(long roomId, String token);

    // Disconnect room.
    void leaveRoom();

    // Shutdown engine.
    void shutDown();

    // flag for whether support beautify.
    boolean supportBeautify();

    // Toggle beautify mode.
    void toggleBlur();

    // Switch front/behind camera.
    void switchCamera();

    /**
     * Passes the window rectangle to the engine.
     */
    void updateWindows(Rect rect);

    /**
     * Lifecycle hooks to forward from the hosting screen.
     */
    void onResume();

    void onPause();
}

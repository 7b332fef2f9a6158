/*
 * Keeps acoustic echo cancellation (AEC) in step with the current audio mode and output device.
 * start() does one of two things. It either registers a device-change listener on the AppRTC audio
 * manager, or, when the device can't modify audio settings, only forces the speakerphone on.
 * Device changes and setAudioMode() both lead to updateRoute(), which picks the AEC state and
 * passes it to the transcoder and the peer callback. The transcoder may be attached at any time,
 * because setAecEnabled skips it while it is null but still reports the status.
 */
package com.ixnefen.pi_iroom.core;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.ixnefen.libp31.PSLog;
import com.ixnefen.libp31.Transcoder;
import com.ixnefen.libp31.utils.DeviceUtil;
import com.ixnefen.pi_iroom.PIiRoom.PeerCallback;
import com.ixnefen.pi_iroom.apprtc.AppRTCAudioManager;
import com.ixnefen.pi_iroom.apprtc.AppRTCAudioManager.AudioDevice;

import java.util.Set;

class AecManager {
    static final int MODE_RINGTONE = AudioManager.MODE_RINGTONE;
    static final int MODE_IN_CALL = AudioManager.MODE_IN_CALL;
    static final int MODE_IN_COMMUNICATION = AudioManager.MODE_IN_COMMUNICATION;
    private static final String TAG = "AecManager";
    private final Context context;
    private final Handler handler;
    private final boolean disableAudioManager;
    private final AppRTCAudioManager audioManager;
    private final PeerCallback peerCallback;
    /**
     * Written by setAudioMode and read by updateRoute, possibly on different threads. It is 0
     * until set, which is not MODE_IN_COMMUNICATION, so AEC is turned off until a communication
     * mode arrives.
     */
    private volatile int audioMode;
    private Transcoder transcoder;
    /**
     * Only the device listener updates this, so it stays SPEAKER_PHONE when start() returns early
     * or takes the speakerphone-only path.
     */
    private volatile AudioDevice audioDevice = AudioDevice.SPEAKER_PHONE;

    AecManager(Context context, Handler handler,
               boolean disableAudioManager, PeerCallback peerCallback) {
        this.context = context;
        this.handler = handler;
        this.disableAudioManager = disableAudioManager;
        this.peerCallback = peerCallback;
        this.audioManager = AppRTCAudioManager.create(this.context);
    }

    void start() {
        // With the audio manager disabled nothing is started, and stop() skips it for the same
        // flag.
        if (disableAudioManager) {
            return;
        }
        if (DeviceUtil.supportModifyAudioSetting(context)) {
            audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
                @Override
                public void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices) {
                    PSLog.s(TAG, "onAudioManagerDevicesChanged: " + availableAudioDevices + ", "
                            + "selected: " + selectedAudioDevice);
                    // The device is stored before notifying and recomputing, because updateRoute
                    // reads this field.
                    audioDevice = selectedAudioDevice;
                    peerCallback.onAudioDeviceChanged(audioDevice);
                    updateRoute();
                }
            });
        } else {
            ((AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
                    .setSpeakerphoneOn(true);
        }
    }

    /**
     * Example: MODE_IN_COMMUNICATION with WIRED_HEADSET turns AEC off, and with EARPIECE turns it
     * on. Any other mode turns it off whatever the device.
     */
    private void updateRoute() {
        if (audioMode != AudioManager.MODE_IN_COMMUNICATION) {
            // 非语聊模式下关闭 aec
            setAecEnabled(false);
        } else {
            // 语聊模式
            switch (audioDevice) {
                case SPEAKER_PHONE:
                case EARPIECE:
                // default shares this branch, so any device value not listed here enables AEC.
                default:
                    setAecEnabled(true);
                    break;
                case BLUETOOTH:
                case WIRED_HEADSET:
                    setAecEnabled(false);
                    break;
            }
        }
    }

    /**
     * Holds the same object lock as setTranscoder, so a toggle and a transcoder swap can't
     * interleave. The callback gets the requested state even when no transcoder is attached.
     */
    synchronized void setAecEnabled(boolean enabled) {
        if (transcoder != null) {
            transcoder.toggleAec(enabled);
        }
        peerCallback.onAecStatusChanged(enabled);
    }

    /**
     * A newly set transcoder gets no AEC state here; it receives one only on the next updateRoute.
     */
    synchronized void setTranscoder(Transcoder transcoder) {
        this.transcoder = transcoder;
    }

    void setAudioMode(int audioMode) {
        this.audioMode = audioMode;
        updateRoute();
    }

    void stop() {
        if (!disableAudioManager && DeviceUtil.supportModifyAudioSetting(context)) {
            // AppRTCAudioManager.stop() runs directly when already on the main thread; otherwise
            // it is posted to the handler given at construction.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                audioManager.stop();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        audioManager.stop();
                    }
                });
            }
        }
    }

    public AudioDevice getAudioDevice() {
        return audioDevice;
    }
}

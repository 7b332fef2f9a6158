/*
 * Routes call audio between the speakerphone and a wired headset while start and stop bracket a
 * call. start saves the mode, speakerphone and mute settings, takes transient voice-call focus,
 * switches to communication mode and registers a headset-plug receiver. stop puts each saved
 * setting back and clears the listener. Both start and the receiver end in updateAudioDevice,
 * which picks the device from the shared wiredHeadset flag and tells the listener only when that
 * choice changes. A start while running or a stop while stopped returns at once.
 */
package com.ixnefen.pi_iroom.apprtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Routes call audio while started: communication mode, to a wired headset when one is plugged in,
 * else to the speakerphone. The previous audio settings come back on stop.
 */
public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private boolean running;
    private boolean wiredHeadset;
    private AudioDevice selectedDevice = AudioDevice.NONE;
    private int savedMode;
    private boolean savedSpeakerphoneOn;
    private boolean savedMicrophoneMute;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The plug broadcast's state extra is 1 when plugged; any other value, or a missing
            // extra (default 0), counts as unplugged.
            wiredHeadset = intent.getIntExtra("state", 0) == 1;
            updateAudioDevice();
        }
    };

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context.getApplicationContext());
    }

    private AppRTCAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(AudioManagerEvents events) {
        // Returning early keeps the settings saved by the first start, which would otherwise be
        // overwritten by the communication-mode values set below.
        if (running) {
            return;
        }
        running = true;
        this.events = events;
        // Saved before anything below changes them, so stop can restore the settings from before
        // the call.
        savedMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        // Seeded from the current state so the first updateAudioDevice routes correctly before any
        // plug broadcast arrives.
        wiredHeadset = audioManager.isWiredHeadsetOn();
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        updateAudioDevice();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        context.unregisterReceiver(headsetReceiver);
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedMode);
        audioManager.abandonAudioFocus(null);
        // Reset to NONE so that the first update after the next start always differs and reports
        // its device.
        selectedDevice = AudioDevice.NONE;
        events = null;
    }

    private void updateAudioDevice() {
        Set<AudioDevice> available = new HashSet<>();
        if (wiredHeadset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else {
            available.add(AudioDevice.SPEAKER_PHONE);
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                available.add(AudioDevice.EARPIECE);
            }
        }
        // The earpiece may be listed as available but is never chosen. For example, an unplugged
        // phone lists {SPEAKER_PHONE, EARPIECE} and selects SPEAKER_PHONE.
        AudioDevice device = wiredHeadset ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE;
        // Set on every update, even when the device is unchanged, so the speakerphone state is
        // reasserted after each plug broadcast.
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (device != selectedDevice) {
            selectedDevice = device;
            if (events != null) {
                events.onAudioDeviceChanged(device, available);
            }
        }
    }
}

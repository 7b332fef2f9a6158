/*
 * Records microphone PCM on its own thread and feeds it in 10 ms chunks to an AudioEncoder built
 * around a native encoder handle. startCapture creates and starts an AudioRecord with platform
 * noise suppression and echo cancellation attached, then starts the thread, whose run loop reads
 * one chunk at a time and passes it to pushPcm. Mute, echo-processing and delay settings go to the
 * encoder or to volatile fields that the capture thread reads. stopCapture clears the capturing
 * flag and waits for the thread. It then releases the effects, then the AudioRecord, then the
 * encoder.
 */
package com.ixnefen.libp31;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

import com.ixnefen.libp31.utils.CheckUtil;
import com.ixnefen.libp31.utils.ThrottleLogger;
import com.ixnefen.webrtc.ThreadUtils;

public class AudioCapture implements AudioSource, Runnable {
    private static final String TAG = "libP31-AudioCapture";
    /**
     * Longest time stopCapture waits for the capture thread; on timeout it logs and still releases
     * resources.
     */
    private static final long JOIN_TIMEOUT_MS = 2000;
    /**
     * Interval passed to the ThrottleLogger that decides when run writes its per-read log line.
     */
    public static final int LOG_INTERVAL = 500;

    private final int sampleRate;
    private final int channels;
    /**
     * Bytes per sample frame for 16-bit PCM: 2 for mono, 4 for stereo.
     */
    private final int frameBytes;
    /**
     * Samples per channel in 10 ms, e.g. 48000 Hz gives 480; multiplied by frameBytes this sets
     * the read size.
     */
    private final int samplesPer10ms;

    private final AudioEncoder encoder;

    private AudioRecord audioRecord;
    private byte[] readBuffer;
    /**
     * Bytes requested by each read; set in initRecord to frameBytes * samplesPer10ms.
     */
    private int bufferSize;

    private AcousticEchoCanceler echoCanceler;
    private NoiseSuppressor noiseSuppressor;

    private Thread captureThread;
    /**
     * Zero-filled array of bufferSize bytes sent in place of real audio while muted.
     */
    private byte[] silenceBuffer;

    /**
     * These flags are volatile because callers write them on their own threads while the capture
     * thread reads them on every loop pass.
     */
    private volatile boolean capturing;
    private volatile boolean muted;
    private volatile boolean aecEnabled;

    /**
     * Guards audioRecord between the capture thread's read and releaseResources' stop and release,
     * so the record is not released in the middle of a read.
     */
    private final Object readLock = new Object();
    private final ThrottleLogger throttleLogger = new ThrottleLogger(LOG_INTERVAL);

    public AudioCapture(Context context, long encoderHandle, int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.frameBytes = (this.channels * 16) / 8;
        this.samplesPer10ms = this.sampleRate / 100;
        // The encoder's frame size equals samplesPer10ms, so each chunk handed to it is one 10 ms
        // frame.
        this.encoder = new AudioEncoder(context,
                encoderHandle,
                this.sampleRate,
                this.channels,
                this.sampleRate / 100);
        this.captureThread = null;
    }

    @Override
    public void setMuted(boolean mute) {
        // Read by run on its next pass and passed to the encoder with each frame, which skips echo
        // processing for muted frames.
        muted = mute;
    }

    @Override
    public void setAudioProcessing(boolean aecEnabled, boolean useCustomDelay) {
        // Stored here only to answer isAecEnabled; the encoder keeps its own copy, which decides
        // whether processing runs.
        this.aecEnabled = aecEnabled;
        this.encoder.setAudioProcessing(aecEnabled, useCustomDelay);
    }

    @Override
    public boolean isAecEnabled() {
        return aecEnabled;
    }

    @Override
    public void setDelayMs(int delayMs) {
        encoder.setDelayMs(delayMs);
    }

    /**
     * Attaches each effect to the session only when the device reports it available; create may
     * return null, and that effect is then skipped. The instances are kept so releaseResources can
     * free them.
     */
    @Override
    public void enableAudioEffects(int audioSession) {
        PSLog.s(TAG, this.hashCode() + " NoiseSuppressor: " + NoiseSuppressor.isAvailable());
        if (NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(audioSession);
            PSLog.s(TAG, this.hashCode() + " noiseSuppressor: " + noiseSuppressor);
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(true);
            }
        }
        PSLog.s(TAG, this.hashCode() + " AcousticEchoCanceler: " + AcousticEchoCanceler.isAvailable());
        if (AcousticEchoCanceler.isAvailable()) {
            echoCanceler = AcousticEchoCanceler.create(audioSession);
            PSLog.s(TAG, this.hashCode() + " acousticEchoCanceler: " + echoCanceler);
            if (echoCanceler != null) {
                echoCanceler.setEnabled(true);
            }
        }
    }

    /**
     * run calls this with tag -1 for every captured chunk; the current mute flag travels with the
     * data.
     */
    @Override
    public void pushPcm(byte[] audioData, int length, long audioRouteTag) {
        encoder.encodeAudio(audioData, length, audioRouteTag, muted);
    }

    /**
     * Returns -1 when initRecord fails, otherwise 0 once the thread is running; synchronized with
     * stopCapture so the two cannot interleave.
     */
    @Override
    public synchronized int startCapture() {
        PSLog.s(TAG, this.hashCode() + " startAudioCapture begin");
        if (initRecord() < 0) {
            return -1;
        }
        // Set before the thread starts so that its first loop check sees true.
        capturing = true;
        // A thread is created only when none exists; stopCapture sets the field back to null.
        if (captureThread == null) {
            captureThread = new Thread(this, "AudioCapture");
            captureThread.start();
        }
        PSLog.s(TAG, this.hashCode() + " startAudioCapture end");
        return 0;
    }

    /**
     * When no thread was started, it only logs and returns.
     */
    @Override
    public synchronized void stopCapture() {
        if (captureThread == null) {
            PSLog.e(TAG, this.hashCode() + " stopAudioCapture: thread not started");
            return;
        }

        PSLog.s(TAG, this.hashCode() + " stopAudioCapture begin");

        // Makes the run loop end after its current read; a read that fails once this is false is
        // only logged.
        capturing = false;

        if (!ThreadUtils.joinUninterruptibly(this.captureThread, JOIN_TIMEOUT_MS)) {
            PSLog.e(TAG, this.hashCode() + " Join of AudioCapture Thread timed out");
        }

        captureThread = null;

        // Resources are freed only after the join attempt, so normally the thread has already left
        // its loop.
        releaseResources();

        PSLog.s(TAG, this.hashCode() + " stopAudioCapture end");
    }

    /**
     * Each pass reads up to bufferSize bytes under readLock, ends the thread on a negative result,
     * and pushes either the data or silence to the encoder.
     */
    @Override
    public void run() {
        // Exits at once if initRecord did not leave both the record and the read buffer in place.
        if (!CheckUtil.requireNonNull(audioRecord, readBuffer)) {
            PSLog.e(TAG, this.hashCode() + " Audio Capture is not well prepared, return.");
            return;
        }

        throttleLogger.reset();

        while (capturing) {
            int retCode;
            synchronized (readLock) {
                // releaseResources nulls audioRecord under this same lock, so null here means
                // capture was torn down.
                if (audioRecord == null) {
                    return;
                }
                // Blocking read; retCode is the number of bytes read or a negative AudioRecord
                // error code.
                retCode = audioRecord.read(readBuffer, 0, bufferSize);
            }

            // A failure while still capturing is reported to Transcoder with code 1002; after a
            // stop it is expected and only logged. Either way the thread ends.
            if (retCode < 0) {
                if (capturing) {
                    Transcoder.onError(new RuntimeException("read audio data fail " + retCode), 1002);
                } else {
                    PSLog.e(TAG, "read audio data fail " + retCode + ", but already stopped, ignore");
                }
                return;
            }

            if (throttleLogger.log()) {
                PSLog.s(TAG, this.hashCode() + " AudioRecord read " + throttleLogger.occurs() + " frames");
            }

            // Muted chunks are the full bufferSize of zeros whatever retCode was, so the encoder
            // still gets one whole frame per read.
            if (muted) {
                pushPcm(silenceBuffer, bufferSize, -1);
            } else {
                pushPcm(readBuffer, retCode, -1);
            }
        }

        PSLog.s(TAG, this.hashCode() + " AudioCapture thread exit");
    }

    /**
     * Sizes, creates and starts the AudioRecord, returning -1 on failure; readBuffer and
     * silenceBuffer are allocated only once recording has started.
     */
    private int initRecord() {
        final int channelConfig =
                channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;

        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // Example: stereo at 44100 Hz gives 4 * 441 = 1764 bytes per read.
        bufferSize = frameBytes * samplesPer10ms;

        PSLog.s(TAG, this.hashCode() + " mRecBufSize: " + bufferSize + ", minBufferSize: " + minBufferSize);

        if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize <= 0) {
            return 0;
        }

        // The internal buffer is the larger of twice the platform minimum and one read, so it is
        // never smaller than a single read.
        AudioRecord tmpAudioRecord = new AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                sampleRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minBufferSize * 2, bufferSize));

        if (tmpAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            PSLog.e(TAG, this.hashCode() + " initCapture failed: wrong state after new " + tmpAudioRecord.getState() + " != " + AudioRecord.STATE_INITIALIZED);
            return -1;
        }

        // Stored in the field only after the state check passes.
        audioRecord = tmpAudioRecord;

        try {
            // Effects are attached to the record's session before recording starts.
            enableAudioEffects(audioRecord.getAudioSessionId());

            audioRecord.startRecording();

            int retryTimes = 0;
            // Trace: retryTimes goes from 0 to 1 and one 200 ms sleep runs; the next check raises
            // it to 2 and ends the loop, so at most one sleep happens before the final state
            // check.
            while (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING && ++retryTimes < 2) {
                sleep(200);
            }

            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                PSLog.e(TAG, this.hashCode() + " initCapture failed: wrong state after start " + tmpAudioRecord.getState() + " != " + AudioRecord.RECORDSTATE_RECORDING);
                return -1;
            }
        } catch (Exception e) {
            PSLog.e(TAG, this.hashCode() + " initCapture failed: " + e.getMessage());
            return -1;
        }

        readBuffer = new byte[bufferSize];
        silenceBuffer = new byte[bufferSize];

        PSLog.s(TAG, this.hashCode() + " initCapture success");

        return 0;
    }

    /**
     * Frees the effects, then stops and releases the record, then closes the encoder; after close,
     * encodeAudio drops any further frames.
     */
    private void releaseResources() {
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }

        if (noiseSuppressor != null) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }

        if (audioRecord != null) {
            // An exception from stop is printed and ignored so that the record is still released
            // below.
            try {
                synchronized (readLock) {
                    audioRecord.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (readLock) {
                audioRecord.release();
                audioRecord = null;
            }
        }

        encoder.close();
    }

    /**
     * An interrupt is logged and swallowed, and the caller goes on without the full wait.
     */
    private void sleep(long durationMs) {
        try {
            Thread.sleep(durationMs);
        } catch (InterruptedException e) {
            PSLog.e(TAG, this.hashCode() + " Thread.sleep failed: " + e.getMessage());
        }
    }
}

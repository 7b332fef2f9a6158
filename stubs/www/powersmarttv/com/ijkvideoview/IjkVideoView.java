/*
 * Stand-in for the ijkplayer-based widget www.powersmarttv.com.ijkvideoview.IjkVideoView, written
 * for this project from how its callers use it; it is not the vendor's code.
 * A real (empty) FrameLayout that plays nothing. It keeps the state the calls set (mode, demux
 * slot, path, playing/paused/stopped, options) and tells its listeners, on the main thread, what
 * the calls imply: start() on an opened path reports rendering started (video and audio) once per
 * opened stream; psReconnect reports a buffering start/end while playing; stopPlayback of a
 * started stream reports completion. Recording is refused, snapshots are null.
 */
package www.powersmarttv.com.ijkvideoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class IjkVideoView extends FrameLayout {

    /** Callbacks from the player; all run on the main thread. */
    public interface IjkVideoViewListener {
        void onRenderingStart();

        void onIAEvent(String event);

        void onBitRateChanged(String changedBitRate);

        void onRecordEnd(int errCode);

        void onAudioRenderingStart();

        void onIjkplayerCompleted();

        void onBufferingUpdate(int percent);

        void onBufferingStart();

        void onBufferingEnd();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_SUSPENDED = 4;
    private static final int STATE_STOPPED = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<IjkVideoViewListener> listeners = new ArrayList<>();

    private int psMode;
    private String psData;
    private int psdemuxSlot;
    private long pusherId;
    private int paramType;
    private boolean paramValue;
    private int background;
    private String path;
    private int state = STATE_IDLE;
    /** True while the last start() should resume playing after resume(). */
    private boolean targetPlaying;
    /** Whether rendering start was already reported for the currently opened stream. */
    private boolean renderingReported;
    /** Bumped on every stream change so stale posted callbacks are dropped. */
    private int generation;

    public IjkVideoView(Context context) {
        super(context);
    }

    public void psInitMode(int mode, String data) {
        psMode = mode;
        psData = data;
    }

    public void setPsdemux(int slot, long pusherId) {
        this.psdemuxSlot = slot;
        this.pusherId = pusherId;
    }

    public void setParams(int type, boolean value) {
        this.paramType = type;
        this.paramValue = value;
    }

    public void setVideoPath(String path) {
        this.path = path;
        openStream();
        if (targetPlaying) {
            play();
        }
    }

    /** Switches mode and url; a playing view goes on playing the new url. */
    public void setPSMode(int mode, String url) {
        psMode = mode;
        setVideoPath(url);
    }

    public void addIjkVideoViewListener(IjkVideoViewListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        targetPlaying = true;
        if (path == null) {
            return;
        }
        if (state == STATE_STOPPED || state == STATE_SUSPENDED || state == STATE_IDLE) {
            openStream();
        }
        play();
    }

    public void pause() {
        targetPlaying = false;
        if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
        }
    }

    public void stopPlayback() {
        boolean wasStarted = state == STATE_PLAYING || state == STATE_PAUSED;
        state = STATE_STOPPED;
        targetPlaying = false;
        generation++;
        if (wasStarted) {
            notifyListeners(new Event() {
                @Override
                void deliver(IjkVideoViewListener l) {
                    l.onIjkplayerCompleted();
                }
            }, false);
        }
    }

    /** Closes the stream but keeps the path, so resume() can reopen it. */
    public void suspend() {
        if (state != STATE_STOPPED) {
            state = STATE_SUSPENDED;
            generation++;
        }
    }

    /** Reopens the kept path after suspend(); plays again if it was started. */
    public void resume() {
        if (state == STATE_SUSPENDED && path != null) {
            openStream();
            if (targetPlaying) {
                play();
            }
        }
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void psReconnect(int psdemux) {
        this.psdemuxSlot = psdemux;
        if (state == STATE_PLAYING) {
            notifyListeners(new Event() {
                @Override
                void deliver(IjkVideoViewListener l) {
                    l.onBufferingStart();
                }
            }, true);
            notifyListeners(new Event() {
                @Override
                void deliver(IjkVideoViewListener l) {
                    l.onBufferingEnd();
                }
            }, true);
        }
    }

    /**
     * op 1 starts and op 0 stops a recording. Nothing is decoded, so a start is refused (-1);
     * a stop answers 0.
     */
    public int record(int op, String path, int type, long startOffsetMs, int durationSeconds) {
        return op == 0 ? 0 : -1;
    }

    /** No stream timestamp exists; 0. */
    public long getExtraTs() {
        return 0L;
    }

    /** Nothing was rendered, so there is no picture: null. */
    public Bitmap getScreenShot() {
        return null;
    }

    private void openStream() {
        if (path == null) {
            return;
        }
        state = STATE_OPENED;
        renderingReported = false;
        generation++;
    }

    private void play() {
        if (state != STATE_OPENED && state != STATE_PAUSED && state != STATE_PLAYING) {
            return;
        }
        state = STATE_PLAYING;
        if (!renderingReported) {
            renderingReported = true;
            notifyListeners(new Event() {
                @Override
                void deliver(IjkVideoViewListener l) {
                    l.onRenderingStart();
                }
            }, true);
            notifyListeners(new Event() {
                @Override
                void deliver(IjkVideoViewListener l) {
                    l.onAudioRenderingStart();
                }
            }, true);
        }
    }

    /** Posts the event to the main thread; onlyIfStillPlaying drops it if the stream changed. */
    private void notifyListeners(final Event event, final boolean onlyIfStillPlaying) {
        final int postedGeneration = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onlyIfStillPlaying && (postedGeneration != generation || state != STATE_PLAYING)) {
                    return;
                }
                for (IjkVideoViewListener l : new ArrayList<>(listeners)) {
                    event.deliver(l);
                }
            }
        });
    }

    private abstract static class Event {
        abstract void deliver(IjkVideoViewListener l);
    }
}

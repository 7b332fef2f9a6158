/*
 * Events travel from mEventSender to the main-looper handler, whose handleMessage passes messages
 * tagged EVENT_SENDER_SEND_WHAT to dispatch. Dispatch first acts on the loading events itself,
 * then hands the event to a snapshot of every registered handler. The lifecycle callbacks and the
 * keyboard listener are simply more senders. onDestroy tears the bus down by detaching the
 * listener, dropping queued messages and forgetting all handlers.
 */
package com.mimelor.lolly;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mimelor.lolly.base.events.ActivityPauseEvent;
import com.mimelor.lolly.base.events.ActivityResultEvent;
import com.mimelor.lolly.base.events.ActivityResumeEvent;
import com.mimelor.lolly.base.events.KeyboardHideEvent;
import com.mimelor.lolly.base.events.KeyboardShowEvent;
import com.mimelor.lolly.base.events.ShowLoadingEvent;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A screen with its own event bus: the views, presenters and services it registers with
 * registEventHandle receive, on the main thread and in registration order, every event sent
 * through mEventSender. The screen itself sends resume (1), pause (2), keyboard shown (3) and
 * hidden (4) and activity results (8), and shows (5) or dismisses (6) the progress popup.
 */
public class BaseEventActivity extends BaseActivity {

    private final List<EventHandler> eventHandlers = new ArrayList<>();

    /**
     * Bound to the main looper, so dispatch always runs on the main thread; messages with any
     * other what are ignored.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EventFactory.EVENT_SENDER_SEND_WHAT) {
                dispatch((EventFactory.FissionEvent) msg.obj);
            }
        }
    };

    protected EventSender mEventSender = new EventSender(handler);

    /**
     * Starts false, so layouts while the keyboard is hidden send nothing until it first appears.
     */
    private boolean keyboardShowing;

    /**
     * Sends 3 with the keyboard's height when the visible window shrinks by more than a quarter,
     * and 4 when it grows back.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getWindow().getDecorView().getRootView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // Example: a root height of 1920 and a visible bottom of 1100 give 820, which is above
            // 1920 / 4 = 480, so the keyboard counts as showing with height 820.
            int height = root.getHeight() - visible.bottom;
            boolean showing = height > root.getHeight() / 4;
            if (showing != keyboardShowing) {
                keyboardShowing = showing;
                // Sent only when the state changes, so repeated layouts do not repeat events; the
                // hide event always carries 0.
                mEventSender.sendEvent(showing ? new KeyboardShowEvent(height) : new KeyboardHideEvent(0));
            }
        }
    };

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Added in onPostCreate, after the subclass's onCreate has set its content.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    /**
     * The first handler goes in ahead of the others and order is kept; the same handler added
     * twice is told twice.
     */
    public void registEventHandle(EventHandler handler, EventHandler... more) {
        eventHandlers.add(handler);
        registEventHandle(more);
    }

    public void registEventHandle(EventHandler[] handlers) {
        Collections.addAll(eventHandlers, handlers);
    }

    private void dispatch(EventFactory.FissionEvent event) {
        switch (event.getEventId()) {
            // The popup is shown or closed before any handler sees the event.
            case EventFactory.Base.EVENT_SHOW_LOADING:
                showProgress(((ShowLoadingEvent) event).getModal());
                break;
            case EventFactory.Base.EVENT_DISMISS_LOADING:
                dismissProgress();
                break;
        }
        // A copy, so a handler may register others while handling.
        for (EventHandler eventHandler : new ArrayList<>(eventHandlers)) {
            eventHandler.handleEvent(event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEventSender.sendEvent(new ActivityResumeEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEventSender.sendEvent(new ActivityPauseEvent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mEventSender.sendEvent(new ActivityResultEvent(requestCode, resultCode, data));
    }

    /**
     * Events still queued are dropped, and no handler is told anything after this.
     */
    @Override
    protected void onDestroy() {
        // Removed from the same decor view it was added to, so it stops firing on a destroyed
        // window.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        handler.removeMessages(EventFactory.EVENT_SENDER_SEND_WHAT);
        eventHandlers.clear();
        super.onDestroy();
    }
}

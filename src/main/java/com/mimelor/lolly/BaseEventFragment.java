/*
 * Works like BaseEventActivity's bus, but handleMessage delivers straight to a snapshot of the
 * handlers, with no loading-popup or keyboard events. onDestroy drops queued events and all
 * handlers. setTopPadding offsets a view inside the fragment's own root to clear the host's
 * translucent status bar.
 */
package com.mimelor.lolly;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment with its own event bus, like BaseEventActivity: the handlers it registers receive,
 * on the main thread, every event sent through eventSender.
 */
public class BaseEventFragment extends Fragment {

    private final List<EventHandler> eventHandlers = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EventFactory.EVENT_SENDER_SEND_WHAT) {
                EventFactory.FissionEvent event = (EventFactory.FissionEvent) msg.obj;
                // Iterates a copy, so a handler may register others while an event is being
                // delivered.
                for (EventHandler eventHandler : new ArrayList<>(eventHandlers)) {
                    eventHandler.handleEvent(event);
                }
            }
        }
    };

    protected EventSender eventSender = new EventSender(handler);

    /**
     * Handlers are appended in argument order; duplicates are kept and told twice.
     */
    public void registEventHandle(EventHandler... handlers) {
        for (EventHandler eventHandler : handlers) {
            eventHandlers.add(eventHandler);
        }
    }

    /**
     * Moves the view's content below the status bar the host activity draws under.
     */
    protected void setTopPadding(View root, int viewId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View view = root.findViewById(viewId);
            // Adds to the existing top padding, so a second call on the same view pads it again.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + ScreenUtil.getStatusBarHeight(root.getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(EventFactory.EVENT_SENDER_SEND_WHAT);
        eventHandlers.clear();
        super.onDestroy();
    }
}

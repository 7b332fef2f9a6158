/*
 * Posts FissionEvents onto an Android Handler, wrapped in a Message, so they are delivered on that
 * Handler's thread.
 */
package com.mimelor.lolly.event;

import android.os.Handler;
import android.os.Message;

import com.mimelor.lolly.util.LogUtils;

public class EventSender {

    protected Handler handler;

    public EventSender (Handler handler) {
        this.handler = handler;
    }

    /**
     * An event is logged and dropped when no handler is set or its id is not above 0. Otherwise it
     * rides in Message.obj under what -1024.
     */
    public void sendEvent (EventFactory.FissionEvent fissionEvent) {
        if (handler == null) {
            LogUtils.e("fission_event", "handler is null !! event id is " + fissionEvent.getEventId());
            return;
        }

        if (!fissionEvent.checkEventId()) {
            LogUtils.e("fission_event", "event id can not less than 0 !! event id is " + fissionEvent.getEventId());
            return;
        }

        Message message = handler.obtainMessage(EventFactory.EVENT_SENDER_SEND_WHAT);
        message.obj = fissionEvent;
        handler.sendMessage(message);
    }

    public Handler getHandler() {
        return handler;
    }

}

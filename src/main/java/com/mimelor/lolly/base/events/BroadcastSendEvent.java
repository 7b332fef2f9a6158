/*
 * Event posted with the base broadcast-send type; it carries the Intent supplied by the poster,
 * which handlers read back through getIntent.
 */
package com.mimelor.lolly.base.events;

import android.content.Intent;

import com.mimelor.lolly.event.EventFactory;

public class BroadcastSendEvent extends EventFactory.FissionEvent {
    private Intent mIntent;
    public BroadcastSendEvent(Intent intent) {
        super(EventFactory.Base.EVENT_BROADCAST_SEND);
        this.mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}

/*
 * Carries one onActivityResult call's request code, result code and Intent to the screen's event
 * handlers.
 */
package com.mimelor.lolly.base.events;

import android.content.Intent;

import com.mimelor.lolly.event.EventFactory;

public class ActivityResultEvent extends EventFactory.FissionEvent {
    /**
     * Set only in the constructor; there are no setters, so every handler reads the same values.
     */
    private int requestCode;
    private int resultCode;
    private Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        // Id 8 carries an activity result to the screen's handlers; data may be null.
        super(EventFactory.Base.EVENT_ACTIVITY_RESULT);
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}

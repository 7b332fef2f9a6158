/*
 * Event with no payload, posted with the base activity-pause type.
 */
package com.mimelor.lolly.base.events;

import com.mimelor.lolly.event.EventFactory;

public class ActivityPauseEvent extends EventFactory.FissionEvent {
    public ActivityPauseEvent() {
        super(EventFactory.Base.EVENT_ACTIVITY_PAUSE);
    }
}

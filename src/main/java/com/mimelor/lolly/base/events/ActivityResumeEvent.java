/*
 * Event with no payload, posted with the base activity-resume type.
 */
package com.mimelor.lolly.base.events;

import com.mimelor.lolly.event.EventFactory;

public class ActivityResumeEvent extends EventFactory.FissionEvent {
    public ActivityResumeEvent() {
        super(EventFactory.Base.EVENT_ACTIVITY_RESUME);
    }
}

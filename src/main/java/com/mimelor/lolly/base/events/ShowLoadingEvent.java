/*
 * Event posted with the base show-loading type; it carries a modal flag chosen by the poster,
 * which handlers read through getModal.
 */
package com.mimelor.lolly.base.events;

import com.mimelor.lolly.event.EventFactory;

public class ShowLoadingEvent extends EventFactory.FissionEvent {
    boolean modal;

    public ShowLoadingEvent(boolean modal) {
        super(EventFactory.Base.EVENT_SHOW_LOADING);
        this.modal = modal;
    }

    public boolean getModal() {
        return modal;
    }
}

/*
 * Callback through which a component receives a dispatched FissionEvent.
 */
package com.mimelor.lolly.event;

public interface EventHandler {

    void handleEvent(EventFactory.FissionEvent fissionEvent);

}

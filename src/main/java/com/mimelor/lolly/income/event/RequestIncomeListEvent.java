/*
 * Immutable request holding only the page number; the constructor fixes the event id, so every
 * instance is the same request.
 */
package com.mimelor.lolly.income.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * Event 1550 asks IncomeService for one page of daily earnings; pages start at 1.
 */
public class RequestIncomeListEvent extends EventFactory.FissionEvent {

    private int page;

    public RequestIncomeListEvent(int page) {
        super(EventFactory.Home.EVENT_REQUEST_INCOME_LIST);
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}

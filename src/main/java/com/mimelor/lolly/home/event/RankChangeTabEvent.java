/*
 * Asks under EVENT_RANK_CHANGE for the ranking list's selected tab to switch to the tab value
 * given.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * 更换排行榜选中的tab
 */

public class RankChangeTabEvent extends EventFactory.FissionEvent {

    /**
     * Public and mutable, with no accessor.
     */
    public int tab;

    public RankChangeTabEvent(int tab){
        super(EventFactory.Home.EVENT_RANK_CHANGE);
        this.tab = tab;
    }
}

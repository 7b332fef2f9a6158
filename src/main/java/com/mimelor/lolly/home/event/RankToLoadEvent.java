/*
 * Requests a reload of one ranking tab under EVENT_RANK_TO_LOAD, carrying only the tab value.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

/**
 * 重新加载排名榜单的
 */

public class RankToLoadEvent extends EventFactory.FissionEvent{

    public int tab;

    public RankToLoadEvent(int tab){
        super(EventFactory.Home.EVENT_RANK_TO_LOAD);
        this.tab = tab;
    }
}

/*
 * Carries the result of loading one ranking tab under EVENT_RANK_DATA: the tab, an error code and
 * the Rank data.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.Rank;

/**
 * 排名榜单数据加载结果
 */

public class RankLoadDataEvent extends EventFactory.FissionEvent{

    private int errorCode;

    private Rank mRankBeans;

    /**
     * Public, unlike the other fields, and set in both constructors so that even a failed result
     * names its tab.
     */
    public int tab;

    /**
     * Failure form: the data is null, so getRankBeans returns null.
     */
    public RankLoadDataEvent(int tab, int errorCode){
        this(tab, errorCode, null);
    }

    public RankLoadDataEvent(int tab, int errorCode, Rank data){
        super(EventFactory.Home.EVENT_RANK_DATA);
        this.tab = tab;
        this.errorCode = errorCode;
        this.mRankBeans = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Rank getRankBeans() {
        return mRankBeans;
    }

    public void setRankBeans(Rank rankBeans) {
        mRankBeans = rankBeans;
    }
}

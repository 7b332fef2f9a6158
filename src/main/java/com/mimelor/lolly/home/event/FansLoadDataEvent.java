/*
 * Carries the result of loading one page of fans under EVENT_FANSLIST_REQUEST_FINAL: an error
 * code, the page number and the loaded users. The two-argument constructor passes null for the
 * data, so getData returns null for events built that way.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.Fans;

import java.util.ArrayList;

/**
 * 粉丝数据加载结果
 */

public class FansLoadDataEvent extends EventFactory.FissionEvent{

    private int errorCode;

    private ArrayList<Fans.UsersBean> mData;

    /**
     * Echoes the requested page, letting a receiver tell which page this result fills.
     */
    private int page;

    public FansLoadDataEvent(int errorCode, int page){
        this(errorCode, page, null);
    }

    public FansLoadDataEvent(int errorCode, int page, ArrayList<Fans.UsersBean> data){
        super(EventFactory.Home.EVENT_FANSLIST_REQUEST_FINAL);
        this.errorCode = errorCode;
        this.mData = data;
        this.page = page;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public ArrayList<Fans.UsersBean> getData() {
        return mData;
    }

    public void setData(ArrayList<Fans.UsersBean> mData) {
        this.mData = mData;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}

/*
 * Answer for one page of earnings that carries the page number back, so a listener can tell which
 * request it answers. It has two constructors, one for success and one for failure.
 */
package com.mimelor.lolly.income.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.income.model.IncomeBean;

import java.util.ArrayList;

/**
 * Event 1551 carries one page of earnings. code is 0 on success; the failure form has no beans.
 */
public class RequestIncomeListFinalEvent extends EventFactory.FissionEvent {

    private int code;
    private int page;
    private ArrayList<IncomeBean> beans;

    /**
     * Failure form: delegates with null beans, so getBeans returns null while the page still shows
     * which request failed.
     */
    public RequestIncomeListFinalEvent(int code, int page) {
        this(code, page, null);
    }

    public RequestIncomeListFinalEvent(int code, int page, ArrayList<IncomeBean> beans) {
        super(EventFactory.Home.EVENT_REQUEST_INCOME_LIST_FINAL);
        this.code = code;
        this.page = page;
        this.beans = beans;
    }

    public int getCode() {
        return code;
    }

    public int getPage() {
        return page;
    }

    public ArrayList<IncomeBean> getBeans() {
        return beans;
    }
}

/*
 * Reports the result of a country-list request under the Home group's country-list event type. It
 * holds a success flag and the sorted country beans.
 */
package com.mimelor.lolly.userpage.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.userpage.model.SortCountryBean;

import java.util.ArrayList;

public class RequestCountyListFinalEvent extends EventFactory.FissionEvent {
    private boolean isSuccess;
    private ArrayList<SortCountryBean> sortCountryBeans;

    public RequestCountyListFinalEvent(boolean isSuccess) {
        // Leaves the country list null, so readers must check isSuccess or null before using the
        // list.
        this(isSuccess, null);
    }

    public RequestCountyListFinalEvent(boolean isSuccess, ArrayList<SortCountryBean> sortCountryBeans) {
        super(EventFactory.Home.EVENT_REQUEST_COUNTRY_LIST_FINAL);
        this.sortCountryBeans = sortCountryBeans;
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public ArrayList<SortCountryBean> getSortCountryBeans() {
        return sortCountryBeans;
    }

    /**
     * Both the flag and the list stay settable after construction.
     */
    public void setSortCountryBeans(ArrayList<SortCountryBean> sortCountryBeans) {
        this.sortCountryBeans = sortCountryBeans;
    }
}

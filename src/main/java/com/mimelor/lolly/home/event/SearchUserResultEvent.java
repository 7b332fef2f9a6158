/*
 * Returns a user search result under EVENT_SEARCH_USER_FINAL as a code and an optional SearchUser.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.SearchUser;

public class SearchUserResultEvent extends EventFactory.FissionEvent {

    private int code;

    private SearchUser mSearchUser;

    /**
     * Delegates with a null user, so getSearchUser returns null for results built this way.
     */
    public SearchUserResultEvent(int code) {
        this(code, null);
    }

    public SearchUserResultEvent(int code, SearchUser searchUser) {
        super(EventFactory.Home.EVENT_SEARCH_USER_FINAL);
        this.code = code;
        mSearchUser = searchUser;
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public SearchUser getSearchUser() {
        return mSearchUser;
    }

    public void setSearchUser(SearchUser searchUser) {
        mSearchUser = searchUser;
    }
}

/*
 * Returns a result code and an optional list of Host under EVENT_RESPONSE_HOST_LIST.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.Host;

import java.util.List;

/**
 * 返回主播数据的
 */

public class ResponseHostListEvent extends EventFactory.FissionEvent{
    public int code;

    //主播信息
    public List<Host> hostList;

    /**
     * Code-only form, which leaves hostList null, so a receiver has to test it as well as the
     * code.
     */
    public ResponseHostListEvent(int code){
        super(EventFactory.Home.EVENT_RESPONSE_HOST_LIST);
        this.code = code;
    }

    public ResponseHostListEvent(int code, List<Host> hostList){
        super(EventFactory.Home.EVENT_RESPONSE_HOST_LIST);
        this.code = code;
        this.hostList = hostList;
    }

}

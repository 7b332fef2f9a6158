/*
 * Returns a result code and an optional Host under EVENT_RESPONSE_HOST_INFO.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.Host;

/**
 * 返回主播数据的
 */

public class ResponseHostInfoEvent extends EventFactory.FissionEvent{
    public int code;

    //主播信息
    public Host hostInfo;

    /**
     * Code-only form, which leaves hostInfo null, so a receiver has to test it as well as the
     * code.
     */
    public ResponseHostInfoEvent(int code){
        super(EventFactory.Home.EVENT_RESPONSE_HOST_INFO);
        this.code = code;
    }

    public ResponseHostInfoEvent(int code, Host hostInfo){
        super(EventFactory.Home.EVENT_RESPONSE_HOST_INFO);
        this.code = code;
        this.hostInfo = hostInfo;
    }

}

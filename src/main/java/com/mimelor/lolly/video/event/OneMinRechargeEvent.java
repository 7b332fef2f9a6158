/*
 * An event with no payload that only signals EVENT_ONE_MIN_RECHARGE.
 */
package com.mimelor.lolly.video.event;

import com.mimelor.lolly.event.EventFactory;

public class OneMinRechargeEvent extends EventFactory.FissionEvent{


    public OneMinRechargeEvent(){
        super(EventFactory.Video.EVENT_ONE_MIN_RECHARGE);
    }


}

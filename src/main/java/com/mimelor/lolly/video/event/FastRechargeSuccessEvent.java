/*
 * Carries the SubmitOrderBean of a finished fast recharge under the EVENT_CLOSE_FAST_RECHARGE id
 * from EventFactory.Video.
 */
package com.mimelor.lolly.video.event;

import com.mimelor.lolly.event.EventFactory;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;

public class FastRechargeSuccessEvent extends EventFactory.FissionEvent {

    public SubmitOrderBean submitOrderBean;

    public FastRechargeSuccessEvent(SubmitOrderBean submitOrderBean){
        super(EventFactory.Video.EVENT_CLOSE_FAST_RECHARGE);
       this.submitOrderBean = submitOrderBean;

    }
}

/*
 * Carries the product for a half-minute recharge under EVENT_HALF_MIN_RECHARGE, as a string
 * product id plus a local integer id; setters can change both after creation.
 */
package com.mimelor.lolly.video.event;

import com.mimelor.lolly.event.EventFactory;

public class HalfMinRechargeEvent extends EventFactory.FissionEvent{

    private String productId;
    private int localProductId;

    public HalfMinRechargeEvent(String productId,int localProductId){
        super(EventFactory.Video.EVENT_HALF_MIN_RECHARGE);
        this.productId = productId;
        this.localProductId = localProductId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getLocalProductId() {
        return localProductId;
    }

    public void setLocalProductId(int localProductId) {
        this.localProductId = localProductId;
    }

}

/*
 * Carries the user's chosen recharge product and its list position under the EVENT_PAY_PRODUCT id.
 * RechangeCentListPresenter sends it from the list view's pay callback.
 */
package com.mimelor.lolly.pay.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.pay.model.RechangeBean;

public class RechangePayProductEvent extends EventFactory.FissionEvent {

    private RechangeBean mProduct;
    /**
     * Row index taken from the list view's pay callback.
     */
    private int pos;

    public RechangePayProductEvent(RechangeBean mProduct, int pos) {
        super(EventFactory.Recharge.EVENT_PAY_PRODUCT);
        this.mProduct = mProduct;
        this.pos = pos;
    }

    public RechangeBean getProduct() {
        return mProduct;
    }

    public void setProduct(RechangeBean product) {
        mProduct = product;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}

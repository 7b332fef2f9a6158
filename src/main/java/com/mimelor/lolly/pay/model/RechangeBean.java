/*
 * Pairs a payment Product with a flag that says whether the product has been bought before.
 * RechangeCentListPresenter sets the flag from a locally stored list of paid product ids.
 * RechangeCentAdapter hides tv_once when the flag is true and logs toString on every bind.
 */
package com.mimelor.lolly.pay.model;

import com.evdeno.sdks.libpayment.bean.Product;

public class RechangeBean {
    private boolean isRechange;
    private Product mProduct;

    public RechangeBean(boolean isRechange, Product mProduct) {
        this.isRechange = isRechange;
        this.mProduct = mProduct;
    }

    public Product getProduct() {
        return mProduct;
    }

    public void setProduct(Product product) {
        mProduct = product;
    }

    public boolean isRechange() {
        return isRechange;
    }

    public void setRechange(boolean rechange) {
        isRechange = rechange;
    }

    @Override
    public String toString() {
        return "RechangeBean{" +
                "isRechange=" + isRechange +
                ", mProduct=" + mProduct +
                '}';
    }
}

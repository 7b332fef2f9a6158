/*
 * Flattens a create-order reply into one object: the order fields inherited from Order.DataInfo,
 * plus the reply's code and timestamp, the first-recharge flag and the user id, so it can be
 * stored and read back as one record.
 */
package com.evdeno.sdks.libpayment.bean;

/**
 * A created order kept in prefs until its purchase is saved for submitting; the order's fields
 * plus whether it is a first recharge and whose it is.
 */
public class OrderInfo extends Order.DataInfo {
    /**
     * A submit also carries a first flag, which tells the server whether this is a first recharge.
     */
    private boolean first;
    private int code;
    private long timestmap;
    private String userId;

    public OrderInfo() {
    }

    /**
     * The inherited fields are set through their setters because they are private to DataInfo.
     */
    public OrderInfo(boolean first, int code, long timestmap, int balance, String currency, int localProductId,
                     int money, long orderId, int returnBalance, String rechargeSerialId, String userId) {
        this.first = first;
        this.code = code;
        this.timestmap = timestmap;
        this.userId = userId;
        setBalance(balance);
        setCurrency(currency);
        setLocalProductId(localProductId);
        setMoney(money);
        setOrderId(orderId);
        setReturnBalance(returnBalance);
        setRechargeSerialId(rechargeSerialId);
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getTimestmap() {
        return timestmap;
    }

    public void setTimestmap(long timestmap) {
        this.timestmap = timestmap;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

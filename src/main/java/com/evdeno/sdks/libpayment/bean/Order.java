/*
 * Maps the server's reply to a create-order request onto plain fields, which fastjson fills
 * through the setters. The nested DataInfo holds the order's identifiers, amount and balances, and
 * OrderInfo extends it.
 */
package com.evdeno.sdks.libpayment.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Reply to a create-order request: {code, timestamp, dataInfo:{orderId, rechargeSerialId, ...}}.
 */
public class Order implements Serializable {
    private int code;
    /**
     * The JSON key is timestamp; the annotation lets the Java field and its accessors keep their
     * own spelling.
     */
    @JSONField(name = "timestamp")
    private long timestmap;
    /**
     * Stays null when the reply has no dataInfo object.
     */
    private DataInfo dataInfo;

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

    public DataInfo getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    /**
     * Static, so fastjson and subclasses can create it without an outer Order instance.
     */
    public static class DataInfo implements Serializable {
        private long orderId;
        /**
         * This serial id is the value a later Google submit sends back to name this order.
         */
        private String rechargeSerialId;
        private int money;
        private String currency;
        private int balance;
        private int returnBalance;
        /**
         * Carried on into the submit that is kept for the remedy queue.
         */
        private int localProductId;

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public String getRechargeSerialId() {
            return rechargeSerialId;
        }

        public void setRechargeSerialId(String rechargeSerialId) {
            this.rechargeSerialId = rechargeSerialId;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public int getReturnBalance() {
            return returnBalance;
        }

        public void setReturnBalance(int returnBalance) {
            this.returnBalance = returnBalance;
        }

        public int getLocalProductId() {
            return localProductId;
        }

        public void setLocalProductId(int localProductId) {
            this.localProductId = localProductId;
        }
    }
}

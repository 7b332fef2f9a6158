/*
 * Holds the server's reply to a submit, filled by a JSON parser through the setters. Callers read
 * code, then dataInfo, then current, and any of these may be absent.
 */
package com.evdeno.sdks.libpayment.bean;

import java.io.Serializable;

/**
 * Reply to a submit: {code, dataInfo:{purchaseId, current:{userId, balance, returnBalance}}};
 * current is the credited account after the recharge.
 */
public class SubmitOrderBean implements Serializable {
    private int code;
    private DataInfo dataInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataInfo getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    /**
     * The nested classes are static so the parser can create them without an outer instance.
     */
    public static class DataInfo implements Serializable {
        private String purchaseId;
        private Current current;

        public String getPurchaseId() {
            return purchaseId;
        }

        public void setPurchaseId(String purchaseId) {
            this.purchaseId = purchaseId;
        }

        public Current getCurrent() {
            return current;
        }

        public void setCurrent(Current current) {
            this.current = current;
        }
    }

    /**
     * Account state after the recharge. The remedy reports balance plus returnBalance as the
     * total; for example, 100 and 20 give 120.
     */
    public static class Current implements Serializable {
        private String userId;
        private int balance;
        private int returnBalance;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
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
    }
}

/*
 * Gson-mapped record of one account change; the JSON keys cid, n, tn and t fill the four fields.
 */
package com.mimelor.rtcsdk.bean;

import com.google.gson.annotations.SerializedName;

public class AccountChangeItem {
    @SerializedName("cid") public int commId;
    @SerializedName("n") public int changeAmount;
    @SerializedName("tn") public int balance;
    @SerializedName("t") public long ts;
}

/*
 * Callback pair a remedy uses after one resubmission: success with a balance and user, or fail.
 */
package com.evdeno.sdks.libpayment.remedy;

import com.evdeno.sdks.libpayment.remedy.bean.SubmitBase;

/**
 * 补偿 holder
 */

public interface RechargeRemedyListener {
    void success(SubmitBase submitBase,int balence,String userId);
    void fail(SubmitBase submitBase);
}

/*
 * Contract for resubmitting one failed recharge to a URL, with the outcome reported through the
 * listener.
 */
package com.evdeno.sdks.libpayment.remedy;

import com.evdeno.sdks.libpayment.remedy.bean.SubmitBase;

/**
 * 充值失败  后 补提交
 */
public interface RechargeRemedyBase {

    void start(String url,SubmitBase submitBase,RechargeRemedyListener rechargeRemedyListener);

    void destory();
}

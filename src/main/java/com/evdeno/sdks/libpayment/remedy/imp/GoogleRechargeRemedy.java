/*
 * Retries one stored Google Play submit against the server and reports the outcome to a listener.
 * The listener gets success with the credited total and user id, success with no balance when the
 * server says it already has the submit, or failure otherwise. destory detaches the listener, so
 * replies that arrive later are ignored.
 */
package com.evdeno.sdks.libpayment.remedy.imp;

import com.evdeno.sdks.libpayment.ResponseCode;
import com.evdeno.sdks.libpayment.api.server.SubmitOrderAPI;
import com.evdeno.sdks.libpayment.bean.SubmitOrderBean;
import com.evdeno.sdks.libpayment.remedy.RechargeRemedyBase;
import com.evdeno.sdks.libpayment.remedy.RechargeRemedyListener;
import com.evdeno.sdks.libpayment.remedy.bean.GoogleSubmit;
import com.evdeno.sdks.libpayment.remedy.bean.SubmitBase;

/**
 * Sends a kept Google Play submit again. A repeat answer means the server already has it, so it
 * counts as done; the balance reported is the account's balance plus its return balance.
 */
public class GoogleRechargeRemedy implements RechargeRemedyBase {
    private RechargeRemedyListener mListener;

    @Override
    public void start(String url, SubmitBase submitBase, RechargeRemedyListener rechargeRemedyListener) {
        mListener = rechargeRemedyListener;
        // The cast throws ClassCastException for any other submit type, so this remedy must only
        // be given a GoogleSubmit.
        final GoogleSubmit submit = (GoogleSubmit) submitBase;
        SubmitOrderAPI.googleSubmitOrder(url, submit.getSignature(), submit.getOriginalJson(), submit.getRechargeSerialId(),
                submit.isFirst(), new SubmitOrderAPI.Listener() {
                    @Override
                    public void onSuccess(SubmitOrderBean submitOrderBean) {
                        if (mListener == null) {
                            return;
                        }
                        // A reply with no dataInfo or no current still counts as success, reported
                        // with balance 0 and no user id.
                        SubmitOrderBean.Current current = submitOrderBean.getDataInfo() == null ? null : submitOrderBean.getDataInfo().getCurrent();
                        if (current == null) {
                            mListener.success(submit, 0, null);
                        } else {
                            // The reported total is balance plus return balance; for example, 300
                            // and 50 give 350.
                            mListener.success(submit, current.getBalance() + current.getReturnBalance(), current.getUserId());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (mListener == null) {
                            return;
                        }
                        // A repeat answer means the server already took this submit, so the caller
                        // can drop it as done.
                        if (errorCode == ResponseCode.SubmitOrder.SERVER_API_REPEAT) {
                            mListener.success(submit, 0, null);
                        } else {
                            mListener.fail(submit);
                        }
                    }
                });
    }

    @Override
    public void destory() {
        mListener = null;
    }
}

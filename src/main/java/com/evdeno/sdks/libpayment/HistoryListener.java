/*
 * Signals that history handling finished, or failed with a code and message.
 */
package com.evdeno.sdks.libpayment;

public interface HistoryListener {

    public void finish();

    public void failure(int errorCode, String errorMsg);
}

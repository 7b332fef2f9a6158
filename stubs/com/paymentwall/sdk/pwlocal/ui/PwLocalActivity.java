/*
 * Stand-in for the PaymentWall PwLocal activity com.paymentwall.sdk.pwlocal.ui.PwLocalActivity,
 * written for this project from how its callers use it; it is not the vendor's code.
 * It answers unpaid: it shows nothing and finishes at once with result code 5, which the caller
 * (PaymentWallSDK.onActivityResult) treats as "the user cancelled the payment".
 */
package com.paymentwall.sdk.pwlocal.ui;

import android.app.Activity;
import android.os.Bundle;

public class PwLocalActivity extends Activity {

    /** The result code PaymentWallSDK reads as a cancelled payment. */
    private static final int RESULT_PAYMENT_CANCELLED = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_PAYMENT_CANCELLED);
        finish();
    }
}

/*
 * Empty abstract base that GPaySDK extends to implement PaymentSDK.
 */
package com.evdeno.sdks.libpayment.payment.impl;

import com.evdeno.sdks.libpayment.payment.PaymentSDK;

public abstract class AbstractSDK implements PaymentSDK {
	
}

package com.evdeno.sdks.libpayment.remedy.bean;

/**
 * A submit kept for the remedy queue; each channel has its own subclass.
 */
public abstract class SubmitBase {
}

/*
 * Stand-in for the PaymentWall PwLocal class com.paymentwall.sdk.pwlocal.message.CustomRequest,
 * written for this project from how its callers use it; it is not the vendor's code.
 * It only holds the request parameters, secret and sign version; it signs and sends nothing.
 * Serializable (and not a Map, which an Intent would flatten to a plain HashMap) so it can travel
 * as an Intent extra.
 */
package com.paymentwall.sdk.pwlocal.message;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class CustomRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
    private String secret;
    private int signVersion;

    public CustomRequest() {
    }

    public void put(String key, String value) {
        parameters.put(key, value);
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSignVersion(int signVersion) {
        this.signVersion = signVersion;
    }
}

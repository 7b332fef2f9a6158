/*
 * Gives the debug screen a fixed test account: a uid and a login key to set.
 */
package com.mimelor.lolly.constant;

import com.zenlenix.account.AccountSdk;

/**
 * Test account of the debug screen (MainActivity): one of LoginActivity's test users.
 */
public class AccountTest {

    public static String uid = "254";

    private static final String LOGIN_KEY = "LOGIN_KEY_PLACEHOLDER_254";

    /**
     * Sets the account's login key, which LollyHttpManager.initAppHttpParams then sends as token.
     */
    public static void init() {
        // Must run before LollyHttpManager.initAppHttpParams for the token to be included.
        AccountSdk.getInstance().setLoginKey(LOGIN_KEY);
    }
}

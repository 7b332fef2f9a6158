/*
 * Builds the common query parameters and hands them to HttpManager; this must be called again
 * whenever the login key changes.
 */
package com.mimelor.lolly;

import android.text.TextUtils;

import com.mimelor.sdk.net.HttpManager;
import com.zenlenix.account.AccountSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The query parameters HttpManager adds to every app request.
 */
public class LollyHttpManager {

    /**
     * Replaces the common parameters: _t=200 (the Android client, as the payment library sends
     * it), _v the app version, and token once the account holds a login key.
     */
    public static void initAppHttpParams() {
        // A fresh map is built on each call, so after logout, when the login key is empty, the new
        // map carries no token.
        Map<String, String> params = new HashMap<>();
        params.put("_t", "200");
        params.put("_v", BuildConfig.VERSION_NAME);
        String loginKey = AccountSdk.getInstance().getLoginKey();
        if (!TextUtils.isEmpty(loginKey)) {
            params.put("token", loginKey);
        }
        HttpManager.setCommonParams(params);
    }
}

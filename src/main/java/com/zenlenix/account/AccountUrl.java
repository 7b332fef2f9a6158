/*
 * Keeps the four account endpoint URLs, each cached in a field and persisted in shared preferences
 * under its UrlMapKey so a URL set once survives restarts. Getters prefer the in-memory value,
 * fall back to the stored one, and return "" when neither exists or no Context was given. Setters
 * ignore empty URLs and a null Context, so a stored URL can be replaced but never cleared here.
 */
package com.zenlenix.account;

import android.content.Context;
import android.text.TextUtils;

/**
 * 账号 url
 */
public class AccountUrl {

    private String loginThirdUrl;//第三方登录
    private String userInitUrl;//用户初始化
    private String userSelfUrl;//自己的用户信息
    private String userUpdateUrl;//用户更新信息
    private Context context;

    public AccountUrl(Context context) {
        this.context = context;
    }

    public String getLoginThirdUrl() {
        // After a restart the field is null, so the value saved under "login_third" is returned.
        return !TextUtils.isEmpty(loginThirdUrl) ? loginThirdUrl
                : (context != null ? AccountSharePrefernceUtil.getData(context, UrlMapKey.login_third, "") : "");
    }

    public void setLoginThirdUrl(String loginThirdUrl) {
        // The field and the preference are written together, keeping the two in step.
        if (context != null && !TextUtils.isEmpty(loginThirdUrl)) {
            this.loginThirdUrl = loginThirdUrl;
            AccountSharePrefernceUtil.saveData(context, UrlMapKey.login_third, loginThirdUrl);
        }
    }

    public String getUserInitUrl() {
        return !TextUtils.isEmpty(userInitUrl) ? userInitUrl
                : (context != null ? AccountSharePrefernceUtil.getData(context, UrlMapKey.user_init, "") : "");
    }

    public void setUserInitUrl(String userInitUrl) {
        if (context != null && !TextUtils.isEmpty(userInitUrl)) {
            this.userInitUrl = userInitUrl;
            AccountSharePrefernceUtil.saveData(context, UrlMapKey.user_init, userInitUrl);
        }
    }

    public String getUserSelfUrl() {
        // An empty result makes AccountSdk.checkLoginUser skip its profile refresh.
        return !TextUtils.isEmpty(userSelfUrl) ? userSelfUrl
                : (context != null ? AccountSharePrefernceUtil.getData(context, UrlMapKey.user_self, "") : "");
    }

    public void setUserSelfUrl(String userSelfUrl) {
        if (context != null && !TextUtils.isEmpty(userSelfUrl)) {
            this.userSelfUrl = userSelfUrl;
            AccountSharePrefernceUtil.saveData(context, UrlMapKey.user_self, userSelfUrl);
        }
    }

    public String getUserUpdateUrl() {
        return !TextUtils.isEmpty(userUpdateUrl) ? userUpdateUrl
                : (context != null ? AccountSharePrefernceUtil.getData(context, UrlMapKey.user_update, "") : "");
    }

    public void setUserUpdateUrl(String userUpdateUrl) {
        if (context != null && !TextUtils.isEmpty(userUpdateUrl)) {
            this.userUpdateUrl = userUpdateUrl;
            AccountSharePrefernceUtil.saveData(context, UrlMapKey.user_update, userUpdateUrl);
        }
    }

}

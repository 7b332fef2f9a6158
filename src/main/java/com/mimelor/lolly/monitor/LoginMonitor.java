/*
 * Reports which sign-in method was chosen on the login page through ClickMonitor, using the prefix
 * LoginPage_. obtainMonitor hands out one shared instance.
 */
package com.mimelor.lolly.monitor;

/**
 * function: 登录监控
 */
public class LoginMonitor extends ClickMonitor {

    /**
     * Created on the first obtainMonitor call and reused after that.
     */
    private static LoginMonitor instance = null;

    /**
     * 获取监控
     *
     * @return
     */
    public static LoginMonitor obtainMonitor() {
        if (instance == null) {
            instance = new LoginMonitor();
        }
        return instance;
    }

    private void login(String type) {
        // For example, emailLogin gives LoginPage_email.
        super.content = "LoginPage_" + type;
        monitor();
    }

    public void fbLogin() {
        login("Facebook");
    }

    public void googleLogin() {
        login("Google");
    }

    public void phoneLogin() {
        login("Phone");
    }

    public void emailLogin() {
        login("email");
    }

}

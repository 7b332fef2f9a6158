/*
 * Preference keys under which AccountUrl persists each endpoint URL.
 */
package com.zenlenix.account;

public interface UrlMapKey {
    String login_third = "login_third";

    String user_init = "user_init";

    String user_self = "user_self";

    String user_update = "user_update";
}

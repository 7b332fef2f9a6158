/*
 * Read-only bean with three string fields; uid is a string here, where Rank.UsersBean keeps its
 * user id as an int.
 */
package com.mimelor.lolly.home.jsonbean;

/**
 * The user found by id (nav:host_search), with the short keys of the host list: uid, nk nickname,
 * hp head picture.
 */
public class SearchUser {
    private String uid;
    private String nk;
    private String hp;

    public String getUid() {
        return uid;
    }

    public String getNk() {
        return nk;
    }

    public String getHp() {
        return hp;
    }

    @Override
    public String toString() {
        // hp is left out of the text.
        return "SearchUser{uid=" + uid + ", nk=" + nk + "}";
    }
}

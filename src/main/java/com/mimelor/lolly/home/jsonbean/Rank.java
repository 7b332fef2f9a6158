/*
 * Bean for a ranking reply: a list of UsersBean entries, each with user id, nickname, head picture
 * and score. Fans reuses it unchanged.
 */
package com.mimelor.lolly.home.jsonbean;

import java.util.ArrayList;

/**
 * The daily or weekly ranking (nav:ex_rank), best first.
 */
public class Rank {
    private ArrayList<UsersBean> users;

    public ArrayList<UsersBean> getUsers() {
        return users;
    }

    public static class UsersBean {
        private int userId;
        private String nickName;
        private String headPic;
        /**
         * A long, so scores past the int range still fit.
         */
        private long score;

        public int getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeadPic() {
            return headPic;
        }

        public long getScore() {
            return score;
        }

        @Override
        public String toString() {
            // headPic is left out of the text.
            return "UsersBean{userId=" + userId + ", nickName=" + nickName + ", score=" + score + "}";
        }
    }
}

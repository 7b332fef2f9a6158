package com.mimelor.lolly.home.jsonbean;

import java.util.ArrayList;

/**
 * One page of the fans ranking (nav:ex_fans_rank): the users who spent the most on this host.
 */
public class Fans {
    private ArrayList<UsersBean> users;

    public ArrayList<UsersBean> getUsers() {
        return users;
    }

    public static class UsersBean {
        private int userId;
        private String nickName;
        private String headPic;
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
            return "UsersBean{userId=" + userId + ", nickName=" + nickName + ", score=" + score + "}";
        }
    }
}

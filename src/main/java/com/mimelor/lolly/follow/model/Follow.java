/*
 * Holds one followed user as read from the follow-list response, plus a local unfollow flag.
 */
package com.mimelor.lolly.follow.model;

/**
 * One row of the follow list (nav:user_favorite_rank). unFollow is not in the JSON: it is the
 * local flag the list flips after an unfollow or follow succeeds.
 */
public class Follow {
    private int uid;
    private String name;
    private String pic;
    /**
     * Defaults to false; only setUnFollow changes it.
     */
    private boolean unFollow;

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public boolean isUnFollow() {
        return unFollow;
    }

    public void setUnFollow(boolean unFollow) {
        this.unFollow = unFollow;
    }
}

/*
 * Reports the outcome of a follow or unfollow request under EVENT_FOLLOW_CHANGE_FINAL. It carries
 * the outcome code, the list position and the request type back to the list view.
 */
package com.mimelor.lolly.follow.event;

import com.mimelor.lolly.event.EventFactory;

public class FollowChangeResultEvent extends EventFactory.FissionEvent{
    /**
     * Holds the server's response code on a reply, or 1 when the call threw or failed. Only 0
     * counts as success.
     */
    private int states;
    private int pos;
    /**
     * Holds the type value sent with the request. The view compares it with
     * FollowService.TYPE_UNFOLLOW to choose its message.
     */
    private int isFollow;
    public FollowChangeResultEvent(int states,int pos,int isFollow){
        super(EventFactory.Home.EVENT_FOLLOW_CHANGE_FINAL);
        this.states=states;
        this.pos=pos;
        this.isFollow=isFollow;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public boolean isSuccess(){
        return  states==0;
    }
}

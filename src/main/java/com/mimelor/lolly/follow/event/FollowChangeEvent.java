/*
 * Carries one follow or unfollow request for a host under EVENT_FOLLOW_CHANGE. FollowService acts
 * on it by sending the request, and the presenter shows progress.
 */
package com.mimelor.lolly.follow.event;

import com.mimelor.lolly.event.EventFactory;

public class FollowChangeEvent extends EventFactory.FissionEvent{
    /**
     * FollowService sends this as the request's type parameter and echoes it back as isFollow.
     */
    private int states;
    /**
     * The list position, echoed back so the matching row can be updated.
     */
    private int pos ;
    private int hostId;
    public FollowChangeEvent(int states,int pos,int hostId){
        super(EventFactory.Home.EVENT_FOLLOW_CHANGE);
        this.states=states;
        this.pos=pos;
        this.hostId=hostId;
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

    public int getHostId() {
        return hostId;
    }

    public void setHostId(int hostId) {
        this.hostId = hostId;
    }
}

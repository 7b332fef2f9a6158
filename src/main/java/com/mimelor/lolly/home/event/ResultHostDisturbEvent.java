package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

public class ResultHostDisturbEvent extends EventFactory.FissionEvent {

    public int code;

    /*将主播勿扰状态变成要改变的 */
    public int ToBeState ;

    /*是用户端*/
    public boolean isFormUser;

    // 主播勿扰 开启
    public static int OPEN = 1;
    // 主播勿扰 关闭
    public static int CLOSE = 0;

    /**
     * Event 1209 is the reply to 1208. toBeState is the state being switched to, and isFormUser
     * marks a request that came from the user side.
     */
    public ResultHostDisturbEvent(int code, boolean isFormUser , int toBeState) {
        super(EventFactory.Home.EVENT_HOST_RESULT_DISTURB);
        this.code = code;
        this.isFormUser = isFormUser;
        this.ToBeState = toBeState;
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getToBeState() {
        return ToBeState;
    }

    public void setToBeState(int toBeState) {
        ToBeState = toBeState;
    }

    public boolean isFormUser() {
        return isFormUser;
    }

    public void setFormUser(boolean formUser) {
        isFormUser = formUser;
    }
}

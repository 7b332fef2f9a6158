/*
 * Returns the result of the shield request under EVENT_RESULT_SHIELD_LOCAL_USER as a result code
 * and, when set, the shield state.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;

public class ResultShieldLocalUser extends EventFactory.FissionEvent {

    /**
     * 返回结果吗
     */
    public int code ;

    /**
     * 成功时返回的数据
     */
    public int shield ;

    /**
     * shield stays at 0 here, the same as the documented "not shielded" value, so only the code
     * tells this case apart.
     */
    public ResultShieldLocalUser(int code) {
        super(EventFactory.UserInfo.EVENT_RESULT_SHIELD_LOCAL_USER);
        this.code = code;
    }

    public ResultShieldLocalUser(int code , int shield ) {
        super(EventFactory.UserInfo.EVENT_RESULT_SHIELD_LOCAL_USER);
        this.code = code;
        this.shield = shield;
    }
}

/*
 * Holds one video chat text message. Only textMsg is mapped, from the JSON key "msg"; the two
 * flags, which default to false, drive row styling in VideoMsgAdapter.
 */
package com.mimelor.lolly.video.jsonbean;

import com.alibaba.fastjson.annotation.JSONField;

public class RecVideoTextMsg {
    @JSONField(name = "msg")
    public String textMsg;
    public boolean isFromOther;
    public boolean isFastRecharge;

    @Override
    public String toString() {
        return "RecVideoTextMsg{" +
                "textMsg='" + textMsg + '\'' +
                ", isFromOther=" + isFromOther +
                ", isFastRecharge=" + isFastRecharge +
                '}';
    }
}

/*
 * Wraps a system message whose payload is a JSON object keyed by language id, and returns the text
 * for the app's current language.
 */
package com.mimelor.lolly.chat.jsonbean.message;

import com.mimelor.lolly.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.Message;

/**
 *     系统消息类
 * 系统消息中的文字是一段Json语句
 * 格式如：{"0":"因您的手机网络较差，为了保证观看效果，本次通话转为语音通话模式。给您带来的不便，我们深感抱歉","1":"zh无数据"}
 */

public class SystemMessage extends BaseMessage {
    private JsonObject contents;

    public SystemMessage(Message rcMsg) {
        super(rcMsg);
        com.mimelor.rongcloud.custommessage.SystemMessage msg = (com.mimelor.rongcloud.custommessage.SystemMessage)rcMsg.getContent();
        JsonParser parser = new JsonParser();
        contents = parser.parse(msg.getData()).getAsJsonObject();
    }

    public String getContent(){
        // The int language id becomes the key by string concatenation, so id 1 looks up "1".
        return contents.get("" + MyApplication.getInstance().getAppLanguageId()).getAsString();
    }
}

/*
 * Builds the notice message with command 110001 carrying a text, either as a JSON string or as a
 * BaseMessage.
 */
package com.mimelor.lolly.util;

import com.alibaba.fastjson.JSONObject;
import com.mimelor.rongcloud.BaseMessage;

public class MessageBuildUtil{

    private static final int TYPE_110001_NOTICE = 110001;
    
    public static String buildVideoTextMsg(String msg) {
		// Passing true makes fastjson keep insertion order, so "hi" serializes as
		// {"data":{"msg":"hi"},"name":"110001"}, with the command id as a string.
		JSONObject information = new JSONObject(true);
		information.put("msg", msg);
		JSONObject object = new JSONObject(true);
		object.put("data", information);
		object.put("name", String.valueOf(TYPE_110001_NOTICE));
		return object.toString();
	}

    public static BaseMessage buildVideoTextMsgObject(String msg) {
        JSONObject information = new JSONObject(true);
        information.put("msg", msg);
        BaseMessage object = new BaseMessage();
        // Here the command id is an int field, not the string name used in buildVideoTextMsg.
        object.setCommandId(TYPE_110001_NOTICE);
        object.setInformation(information);
        return object;
    }
}

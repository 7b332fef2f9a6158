/*
 * Holds one command message as an integer command id plus a JSON payload. fastjson maps them to
 * the keys "name" and "data" when toString turns the object into JSON text.
 */
package com.mimelor.rongcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class BaseMessage {

    @JSONField(name = "name")
    private int commandId;

    @JSONField(name = "data")
    private JSONObject information;

    public int getCommandId() {
        return commandId;
    }

    /**
     * Gives the decimal text of the id, so 42 becomes "42". RongCloudService.sendMessage uses this
     * text as the CommandMessage name.
     */
    public String getCommandIdStr(){
        return commandId + "";
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public JSONObject getInformation() {
        return information;
    }

    public void setInformation(JSONObject information) {
        this.information = information;
    }

    public void setInformation(String information) {
        this.information = JSONObject.parseObject(information);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this, SerializerFeature.WriteNullStringAsEmpty);
    }


}

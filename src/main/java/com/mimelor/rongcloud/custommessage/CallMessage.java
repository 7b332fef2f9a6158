/*
 * Carries an incoming-call payload as a fastjson JSONObject, registered with the RongCloud SDK
 * under the LOLLY:100004 tag. The byte constructor and encode turn that object into UTF-8 JSON
 * bytes and back for sending and receiving. The Parcel constructor, writeToParcel and CREATOR move
 * it across processes as one string. Every read, getData and toString included, goes through the
 * single shared jsonObject field.
 */
package com.mimelor.rongcloud.custommessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.mimelor.rongcloud.BaseMessage;
import com.mimelor.rongcloud.JsonParserUtil;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

/**
 * 来电消息
 */
@MessageTag(value = "LOLLY:100004", flag = 0)
public class CallMessage extends MessageContent
{
    
    JSONObject jsonObject;
    
    public String getData()
    {
        // fastjson's getString returns null when the JSON has no "data" key.
        return jsonObject.getString("data");
    }
    
    public CallMessage(byte[] data)
    {
        try
        {
            // Every Java platform must support UTF-8, so the catch below is not reached in
            // practice; if it were, jsonObject would stay null.
            String jsonStr = new String(data, "utf-8");
            jsonObject = JsonParserUtil.getObject(jsonStr);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public byte[] encode()
    {
        byte[] data = new byte[0];
        try
        {
            data = jsonObject.toJSONString().getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return data;
    }
    
    private BaseMessage baseMessage = new BaseMessage();
    
    public CallMessage(Parcel in)
    {
        String jsonStr = in.readString();
        jsonObject = JsonParserUtil.getObject(jsonStr);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes exactly one string, which the Parcel constructor reads back with its single
        // readString.
        dest.writeString(jsonObject.toJSONString());
    }
    
    public static final Parcelable.Creator<CallMessage> CREATOR =
        new Parcelable.Creator<CallMessage>()
        {
            @Override
            public CallMessage createFromParcel(Parcel source)
            {
                return new CallMessage(source);
            }
            
            @Override
            public CallMessage[] newArray(int size)
            {
                return new CallMessage[size];
            }
        };
        
    @Override
    public String toString()
    {
        return jsonObject.toJSONString();
    }
}

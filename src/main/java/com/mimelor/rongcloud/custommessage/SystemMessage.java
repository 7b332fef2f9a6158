/*
 * Holds a message payload as a fastjson JSONObject, registered with the RongCloud SDK under the
 * LOLLY:400004 tag. Outgoing instances come from obtain, which parses a JSON string. Incoming ones
 * come from the byte constructor, which decodes the UTF-8 bytes that encode produces. Across
 * processes, writeToParcel and the Parcel constructor, reached through CREATOR, pass the same JSON
 * as a single string. getData, toString and the accessors all read or replace the one jsonObject
 * field.
 */
package com.mimelor.rongcloud.custommessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.mimelor.rongcloud.JsonParserUtil;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

@MessageTag(value = "LOLLY:400004", flag = 3)
public class SystemMessage extends MessageContent
{
    
    /**
     * 消息内容(json对象)
     */
    JSONObject jsonObject;
    
    /**
     * 根据json字符串创建消息对象
     * 
     * @param jsonStr json字符串
     * @return SystemMessage对象
     */
    public static SystemMessage obtain(String jsonStr)
    {
        // The protected constructor leaves jsonObject unset until setJsonObject stores the parsed
        // result.
        SystemMessage model = new SystemMessage();
        model.setJsonObject(JsonParserUtil.getObject(jsonStr));
        return model;
    }
    
    /**
     * 构造函数
     */
    protected SystemMessage()
    {
        
    }
    
    /**
     * 构造函数，将二进制数据反序列化成Java对象
     * 
     * @param data 构造消息内容传入的二进制数据。
     */
    public SystemMessage(byte[] data)
    {
        try
        {
            // Java guarantees UTF-8 support, so the catch is not reached in practice; had it been,
            // jsonObject would remain null.
            String jsonStr = new String(data, "utf-8");
            jsonObject = JsonParserUtil.getObject(jsonStr);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates a <code>SystemMessage</code> from a Parcel. This constructor is required by the
     * Parcelable interface.
     * 
     * @param in A Parcel containing the properties of the SystemMessage message to be created.
     * @see android.os.Parcelable.Creator#createFromParcel(Parcel)
     */
    public SystemMessage(Parcel in)
    {
        String jsonStr = in.readString();
        jsonObject = JsonParserUtil.getObject(jsonStr);
    }
    
    /**
     * 获取data字段
     * 
     * @return data字段的值
     */
    public String getData()
    {
        // Yields null when "data" is absent, and the string form of the value when it is not a
        // string.
        return jsonObject.getString("data");
    }
    
    @Override
    public byte[] encode()
    {
        // An empty array is the fallback if the conversion throws, so the SDK never gets null from
        // here.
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
    
    /**
     * 获取json对象
     * 
     * @return json对象
     */
    public JSONObject getJsonObject()
    {
        return jsonObject;
    }
    
    /**
     * 设置json对象
     * 
     * @param jsonObject json对象
     */
    public void setJsonObject(JSONObject jsonObject)
    {
        this.jsonObject = jsonObject;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // One string out matches the one readString in the Parcel constructor; the two must change
        // together.
        dest.writeString(jsonObject.toJSONString());
    }
    
    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。因为实现类在这里还是不可知的，所以需要用到模板的方式，继承类名通过模板参数传入。为了能够实现模板参数的传入
     * ，这里定义Creator嵌入接口,内含两个接口函数分别返回单个和多个继承类实例。
     */
    public static final Parcelable.Creator<SystemMessage> CREATOR =
        new Parcelable.Creator<SystemMessage>()
        {
            @Override
            public SystemMessage createFromParcel(Parcel source)
            {
                return new SystemMessage(source);
            }
            
            @Override
            public SystemMessage[] newArray(int size)
            {
                return new SystemMessage[size];
            }
        };
        
    @Override
    public String toString()
    {
        return jsonObject.toJSONString();
    }
}

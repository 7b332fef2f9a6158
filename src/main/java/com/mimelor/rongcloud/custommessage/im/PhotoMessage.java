/*
 * Stores a message payload as a fastjson JSONObject, registered with the RongCloud SDK under the
 * LOLLY:400001 tag. obtain parses a JSON string into a new instance for sending. The byte
 * constructor reverses encode, converting UTF-8 JSON bytes into the object on receipt.
 * writeToParcel and the Parcel constructor, reached through CREATOR, carry that JSON as a single
 * string between processes. The one jsonObject field is shared by all these paths and by getData,
 * toString and the accessors.
 */
package com.mimelor.rongcloud.custommessage.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.mimelor.rongcloud.JsonParserUtil;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

/**
 * 个人聊天-图片消息
 */
@MessageTag(value = "LOLLY:400001", flag = 3)
public class PhotoMessage extends MessageContent
{
    
    /**
     * 消息内容(json对象)
     */
    JSONObject jsonObject;
    
    /**
     * 根据json字符串创建消息对象
     * 
     * @param jsonStr json字符串
     * @return PhotoMessage对象
     */
    public static PhotoMessage obtain(String jsonStr)
    {
        // The protected constructor sets nothing, so the parsed result from
        // JsonParserUtil.getObject becomes the whole content.
        PhotoMessage model = new PhotoMessage();
        model.setJsonObject(JsonParserUtil.getObject(jsonStr));
        return model;
    }
    
    /**
     * 构造函数
     */
    protected PhotoMessage()
    {
        
    }
    
    /**
     * 构造函数，将二进制数据反序列化成Java对象
     * 
     * @param data 构造消息内容传入的二进制数据。
     */
    public PhotoMessage(byte[] data)
    {
        try
        {
            // Since UTF-8 support is mandatory in Java, the catch is not reached in practice;
            // otherwise jsonObject would be left null.
            String jsonStr = new String(data, "utf-8");
            jsonObject = JsonParserUtil.getObject(jsonStr);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates a <code>PhotoMessage</code> from a Parcel. This constructor is required by the
     * Parcelable interface.
     * 
     * @param in A Parcel containing the properties of the PhotoMessage message to be created.
     * @see android.os.Parcelable.Creator#createFromParcel(Parcel)
     */
    public PhotoMessage(Parcel in)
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
        // Returns null if "data" is missing, or the value's string form if it is not a string.
        return jsonObject.getString("data");
    }
    
    @Override
    public byte[] encode()
    {
        // The empty array is returned unchanged if the conversion throws, so the result is never
        // null.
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
        // The single string written here is the only thing the Parcel constructor reads, so both
        // sides must stay in step.
        dest.writeString(jsonObject.toJSONString());
    }
    
    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。因为实现类在这里还是不可知的，所以需要用到模板的方式，继承类名通过模板参数传入。为了能够实现模板参数的传入
     * ，这里定义Creator嵌入接口,内含两个接口函数分别返回单个和多个继承类实例。
     */
    public static final Parcelable.Creator<PhotoMessage> CREATOR =
        new Parcelable.Creator<PhotoMessage>()
        {
            @Override
            public PhotoMessage createFromParcel(Parcel source)
            {
                return new PhotoMessage(source);
            }
            
            @Override
            public PhotoMessage[] newArray(int size)
            {
                return new PhotoMessage[size];
            }
        };
    
    @Override
    public String toString()
    {
        return jsonObject.toJSONString();
    }
}

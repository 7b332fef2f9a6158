/*
 * Wraps a message payload as a fastjson JSONObject, registered with the RongCloud SDK under the
 * LOLLY:400002 tag. obtain builds an outgoing instance from a JSON string. The byte constructor
 * and encode convert the object to and from UTF-8 JSON bytes for sending and receiving. The Parcel
 * constructor, writeToParcel and CREATOR carry it across processes as one string. All of these
 * paths share the single jsonObject field, which setJsonObject can replace at any time.
 */
package com.mimelor.rongcloud.custommessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.mimelor.rongcloud.JsonParserUtil;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

@MessageTag(value = "LOLLY:400002", flag = 3)
public class PurchaseMessage extends MessageContent
{
    
    /**
     * 消息内容(json对象)
     */
    JSONObject jsonObject;
    
    /**
     * 根据json字符串创建消息对象
     * 
     * @param jsonStr json字符串
     * @return PurchaseMessage对象
     */
    public static PurchaseMessage obtain(String jsonStr)
    {
        // Uses the protected no-argument constructor, so jsonObject holds whatever
        // JsonParserUtil.getObject returns for the string.
        PurchaseMessage model = new PurchaseMessage();
        model.setJsonObject(JsonParserUtil.getObject(jsonStr));
        return model;
    }
    
    /**
     * 构造函数
     */
    protected PurchaseMessage()
    {
        
    }
    
    /**
     * 构造函数，将二进制数据反序列化成Java对象
     * 
     * @param data 构造消息内容传入的二进制数据。
     */
    public PurchaseMessage(byte[] data)
    {
        try
        {
            // UTF-8 is a required charset on every Java platform, so this catch is not reached in
            // practice; if it were, jsonObject would be left null.
            String jsonStr = new String(data, "utf-8");
            jsonObject = JsonParserUtil.getObject(jsonStr);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates a <code>PurchaseMessage</code> from a Parcel. This constructor is required by the
     * Parcelable interface.
     * 
     * @param in A Parcel containing the properties of the PurchaseMessage message to be created.
     * @see android.os.Parcelable.Creator#createFromParcel(Parcel)
     */
    public PurchaseMessage(Parcel in)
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
        // fastjson returns null for a missing "data" key and the value's string form for a
        // non-string value.
        return jsonObject.getString("data");
    }
    
    @Override
    public byte[] encode()
    {
        // Starts as an empty array, so the method returns empty bytes rather than null if the
        // conversion throws.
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
        // Writes one string only; the Parcel constructor reads exactly one back, so any added
        // field must be written and read in the same order.
        dest.writeString(jsonObject.toJSONString());
    }
    
    /**
     * 读取接口，目的是要从Parcel中构造一个实现了Parcelable的类的实例处理。因为实现类在这里还是不可知的，所以需要用到模板的方式，继承类名通过模板参数传入。为了能够实现模板参数的传入
     * ，这里定义Creator嵌入接口,内含两个接口函数分别返回单个和多个继承类实例。
     */
    public static final Parcelable.Creator<PurchaseMessage> CREATOR =
        new Parcelable.Creator<PurchaseMessage>()
        {
            @Override
            public PurchaseMessage createFromParcel(Parcel source)
            {
                return new PurchaseMessage(source);
            }
            
            @Override
            public PurchaseMessage[] newArray(int size)
            {
                return new PurchaseMessage[size];
            }
        };
        
    @Override
    public String toString()
    {
        return jsonObject.toJSONString();
    }
}

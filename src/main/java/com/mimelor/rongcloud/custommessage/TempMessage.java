/*
 * Message type registered under the app:custom tag whose content is a BaseMessage holding a
 * command id and an information value. The byte constructor decodes UTF-8 JSON through
 * JsonParserUtil.getBean and copies both fields into the owned baseMessage. encode serializes
 * baseMessage back through its toString. The Parcel constructor and writeToParcel move the same
 * two fields, the int first and the information second.
 */
package com.mimelor.rongcloud.custommessage;

import android.os.Parcel;
import android.os.Parcelable;

import com.mimelor.rongcloud.BaseMessage;
import com.mimelor.rongcloud.JsonParserUtil;
import com.mimelor.rongcloud.LogUtils;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

@MessageTag(value = "app:custom", flag = 0)
public class TempMessage extends MessageContent
{
    
    /**
     * Created at declaration, so every constructor, the empty one included, leaves a non-null
     * object for encode and writeToParcel.
     */
    BaseMessage baseMessage = new BaseMessage();
    
    String source;
    
    public TempMessage()
    {
    }
    
    public TempMessage(byte[] data)
    {
        // Stays null if decoding throws, and is then still logged and passed to getBean.
        String jsonStr = null;
        try
        {
            jsonStr = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            LogUtils.e("tag_rong_cloud",
                "TempMessage UnsupportedEncodingException:" + e.getMessage());
        }
        LogUtils.e("tag_rong_cloud", "TempMessage jsonStr:" + jsonStr);
        BaseMessage tempMessage = JsonParserUtil.getBean(jsonStr, BaseMessage.class);
        // A null result from getBean leaves baseMessage as freshly constructed instead of failing.
        if (tempMessage != null)
        {
            baseMessage.setCommandId(tempMessage.getCommandId());
            baseMessage.setInformation(tempMessage.getInformation());
        }
    }
    
    @Override
    public byte[] encode()
    {
        // Starts as null, unlike the JSON message types, so a failed conversion hands null bytes
        // back to the caller.
        byte[] bytes = null;
        try
        {
            // BaseMessage.toString gives the JSON the byte constructor expects.
            bytes = baseMessage.toString().getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return bytes;
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    // 用于从Parcel容器中读取传递数据值,封装成Parcelable对象返回逻辑层，
    // 注意重载Parcelable.Creator接口声明的在读取中生成序列化对象用的方法，以及内容描述函数。
    public TempMessage(Parcel in)
    {
        baseMessage.setCommandId(ParcelUtils.readIntFromParcel(in));
        baseMessage.setInformation(ParcelUtils.readFromParcel(in));
        LogUtils.e("tag_rong_cloud",
            "readFromParcel TempMessage commandId:" + baseMessage.getCommandId());
    }
    
    // 如果有特殊对象,需要实现Parcelable接口进行序列化，在Bundle中传递你的对象.
    // 该函数将你的对象序列化为一个Parcel对象，
    // 即：将你的对象的值写入Parcel容器中，便于传输,在这里你可以把上面的域值赋予相应的Bundle或Intent对象。
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // 注意此处的写值的顺序应该与上面读值的顺序一致
        ParcelUtils.writeToParcel(dest, Integer.valueOf(baseMessage.getCommandId()));
        ParcelUtils.writeToParcel(dest, baseMessage.getInformation());
        LogUtils.e("tag_rong_cloud",
            "writeToParcel TempMessage commandId:" + baseMessage.getCommandId());
    }
    
    // 调用容器用的其中一个方法。
    // 注意了，此处的create方法的名字规定为"CREATOR"，但最好别去理
    // 它，因为你也修改不了。至于为什么，去看源码。不仅如此，你还得提供一个writeToParcel的方法。
    // 这些东西是Java对象序列化必须要做的。
    public static final Parcelable.Creator<TempMessage> CREATOR =
        new Parcelable.Creator<TempMessage>()
        {
            @Override
            public TempMessage createFromParcel(Parcel source)
            {
                return new TempMessage(source);
            }
            
            @Override
            public TempMessage[] newArray(int size)
            {
                return new TempMessage[size];
            }
        };
}

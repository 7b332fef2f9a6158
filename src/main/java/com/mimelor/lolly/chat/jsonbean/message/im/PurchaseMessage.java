/*
 * Represents a photo-unlock notice. Its payload JSON is kept whole for callers to read, a flag
 * from the message extra records whether it has been handled, and its display text is always one
 * localized string.
 */
package com.mimelor.lolly.chat.jsonbean.message.im;

import android.content.Context;

import com.mimelor.lolly.R;
import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.Message;

public class PurchaseMessage extends BaseMessage {
    private JsonObject mData;
    private boolean mhasHandle;

    public PurchaseMessage(Message rcMsg) {
        super(rcMsg);
        com.mimelor.rongcloud.custommessage.PurchaseMessage msg = (com.mimelor.rongcloud.custommessage.PurchaseMessage)rcMsg.getContent();
        JsonParser parser = new JsonParser();
        mData = parser.parse(msg.getData()).getAsJsonObject();

        if(rcMsg.getExtra() != null && !rcMsg.getExtra().equals("")) {
            // Boolean.parseBoolean makes only "true", in any letter case, set the flag; any other
            // non-empty extra leaves it false.
            mhasHandle = Boolean.parseBoolean(rcMsg.getExtra());
        }
    }

    public boolean hasHandle() {
        return mhasHandle;
    }

    public JsonObject getData() {
        return mData;
    }

    public String getContent(Context context) {
        return context.getString(R.string.picture_unlock);
    }
}

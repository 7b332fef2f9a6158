/*
 * Models a chat photo that can carry a price and be unlocked. A received message is parsed from
 * its JSON payload, and then the message extra may override the server URLs and pay state. A local
 * photo is built from file paths and a price instead. toMessageContent writes every field back
 * under the same short keys, nested under "data". update merges the server URLs and pay state from
 * another copy of the message.
 */
package com.mimelor.lolly.chat.jsonbean.message.im;

import com.mimelor.lolly.chat.jsonbean.message.BaseMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * 照片消息类
 *
 * 图片消息中的数据格式如下：
 * {
 * "lo":"本地原文件(已经过极化处理)路径",
 *
 * "ls":"本地截取文件(已经过极化处理)路径",
 *
 * "s":"服务器返回的截取文件的地址",
 *
 * "o":"服务器返回的原文件地址",
 *
 * "p":644,
 *
 * "rid":1232432,
 *
 * "mid":1232432
 *
 * }
 */
public class PhotoMessage extends BaseMessage {
    public String originUrl;
    public String cropUrl;
    public String serverCropUrl;
    public String serverOriginUrl;
    public int price;//照片售价
    /**
     * Server id of the picture, read from and written to the key "rid"; the purchase flow uses it
     * as the Photo id.
     */
    public int serverPicResId;
    public int originMid;       //需要购买的原图片消息id
    public int payState;        //是否已经支付，0代表未支付，1代表已支付


    public PhotoMessage() {

    }

    public PhotoMessage(Message rcMsg) {
        super(rcMsg);
        com.mimelor.rongcloud.custommessage.im.PhotoMessage msg = (com.mimelor.rongcloud.custommessage.im.PhotoMessage)rcMsg.getContent();
        JsonParser parser = new JsonParser();
        // The payload is copied straight into the fields; fillProperty turns any missing key into
        // "" for strings and 0 for numbers.
        JsonObject data = parser.parse(msg.getData()).getAsJsonObject();
        fillProperty(data);

        // The extra is parsed only when it is non-empty. Each of "s", "o" and "ic" replaces the
        // payload value only when present, so an extra of {"ic":1} marks the photo paid and keeps
        // the URLs from the payload.
        if(rcMsg.getExtra() != null && !rcMsg.getExtra().equals("")) {
            JsonObject extra = parser.parse(rcMsg.getExtra()).getAsJsonObject();
            serverCropUrl = extra.get("s") == null ? serverCropUrl : extra.get("s").getAsString();
            serverOriginUrl = extra.get("o") == null ? serverOriginUrl : extra.get("o").getAsString();
            payState = extra.get("ic") == null ? payState : extra.get("ic").getAsInt();
        }
    }

    public PhotoMessage(String sendUserId, String toUserId, short state, String originUrl, String cropUrl, int price) {
       super(sendUserId, toUserId, state);
       this.originUrl = originUrl;
       this.cropUrl = cropUrl;
       this.price = price;
    }

    @Override
    public MessageContent toMessageContent() {
        JsonObject data = new JsonObject();
        JsonObject pic = new JsonObject();

        pic.addProperty("lo", originUrl);
        pic.addProperty("ls", cropUrl);
        pic.addProperty("s", serverCropUrl);
        pic.addProperty("o", serverOriginUrl);
        pic.addProperty("p", price);
        pic.addProperty("rid", serverPicResId);
        pic.addProperty("mid", originMid);
        pic.addProperty("ic", payState);

        data.add("data", pic);
        return com.mimelor.rongcloud.custommessage.im.PhotoMessage.obtain(data.toString());
    }

    public boolean isPaid() {
        return payState == 1;
    }

    public boolean needPay() {
        // A photo needs payment only while payState is 0 and its price is above zero, so a price
        // of 0 is never locked. A payState other than 0 or 1 counts as neither paid nor needing
        // payment.
        return payState == 0 && price > 0;
    }

    @Override
    public void update(BaseMessage message) {
        super.update(message);
        // The cast requires the argument to be a PhotoMessage. The local paths, price and ids stay
        // those of this instance.
        PhotoMessage photoMessage = (PhotoMessage) message;
        serverOriginUrl = photoMessage.serverOriginUrl;
        serverCropUrl = photoMessage.serverCropUrl;
        payState = photoMessage.payState;
    }

    public void fillProperty(JsonObject picJson) {
        if(picJson != null) {
            originUrl = picJson.get("lo") == null ? "" : picJson.get("lo").getAsString();
            cropUrl = picJson.get("ls") == null ? "" : picJson.get("ls").getAsString();
            serverCropUrl = picJson.get("s") == null ? "" : picJson.get("s").getAsString();
            serverOriginUrl = picJson.get("o") == null ? "" : picJson.get("o").getAsString();
            serverPicResId = picJson.get("rid") == null ? 0 : picJson.get("rid").getAsInt();
            originMid = picJson.get("mid") == null ? 0 : picJson.get("mid").getAsInt();
            price = picJson.get("p") == null ? 0 : picJson.get("p").getAsInt();
            payState = picJson.get("ic") == null ? 0 : picJson.get("ic").getAsInt();
        }
    }


}

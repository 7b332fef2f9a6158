/*
 * Converts the dataInfo object of a channel reply into a map from channel name to product list,
 * using fastjson to parse each array into Product objects.
 */
package com.evdeno.sdks.libpayment.util;

import com.alibaba.fastjson.JSON;
import com.evdeno.sdks.libpayment.bean.Product;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * Reads the channel map {channel:[Product...]} of a channel reply, keeping the server's order.
     */
    public static Map<String, List<Product>> toPaymentChannel(JSONObject dataInfo) throws JSONException {
        // The LinkedHashMap keeps the key order that the JSONObject iterator gives. A key whose
        // value is not an array throws JSONException.
        Map<String, List<Product>> channels = new LinkedHashMap<>();
        Iterator<String> keys = dataInfo.keys();
        while (keys.hasNext()) {
            String channel = keys.next();
            channels.put(channel, JSON.parseArray(dataInfo.getJSONArray(channel).toString(), Product.class));
        }
        return channels;
    }
}

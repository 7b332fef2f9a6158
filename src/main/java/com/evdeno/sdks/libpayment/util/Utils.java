/*
 * Checks whether a string holds a JSON object, using fastjson.
 */
package com.evdeno.sdks.libpayment.util;

import com.alibaba.fastjson.JSON;

public class Utils {

    /**
     * True when content parses as a JSON object.
     */
    public static boolean isJsonObject(String content) {
        try {
            // A null result gives false, and so does any RuntimeException thrown while parsing.
            return JSON.parseObject(content) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}

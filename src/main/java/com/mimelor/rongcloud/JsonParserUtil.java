/*
 * Wraps fastjson parsing so that bad input yields null instead of an exception. Each parse method
 * catches any exception, prints its stack trace and returns the null it started with. The two
 * getIntValue methods read an int field from a possibly null object. They return 0 or a caller
 * default when the object is null or the read throws.
 */
package com.mimelor.rongcloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class JsonParserUtil {

    static public <T> List<T> getArray(String json, Class<T> clazz) {
        List<T> beans = null;
        try {
            beans = JSON.parseArray(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }

    static public <T> T getBean(String json, Class<T> clazz) {
        T bean = null;
        try {
            bean = JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * This overload keeps generic type arguments, such as a List of beans, that a plain Class
     * cannot carry.
     */
    static public <T> T getBean(String json, TypeReference<T> type) {
        T bean = null;
        try {
            bean = JSON.parseObject(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    static public JSONObject getObject(String json) {
        JSONObject obj = null;
        try {
            obj = JSON.parseObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    static public JSONArray getArray(String json) {
        JSONArray obj = null;
        try {
            obj = JSON.parseArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    static public int getIntValue(JSONObject obj, String key) {
        int result = 0;
        if(obj != null) {
            try {
                result = obj.getIntValue(key);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * def is used only when obj is null or the read throws. A non-null object that lacks the key
     * still goes through obj.getIntValue, so it yields fastjson's own result for a missing key,
     * not def.
     */
    static public int getIntValue(JSONObject obj, String key, int def) {
        int result = def;
        if(obj != null) {
            try {
                result = obj.getIntValue(key);
            } catch (Exception e) {
            }
        }
        return result;
    }

}

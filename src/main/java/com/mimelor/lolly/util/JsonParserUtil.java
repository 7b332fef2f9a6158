/*
 * Wraps fastjson parsing so that malformed input yields null, or a default number, instead of an
 * exception. Each of the five parsers prints the stack trace and returns null on failure, so
 * callers must check results for null.
 */
package com.mimelor.lolly.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * json 解析工具类
 */
public class JsonParserUtil {

	/**
	 * 单个bean 解析
	 */
	public static <T> T getBean(String content, Class<T> clazz) {
		T t = null;
		try {
			t = JSON.parseObject(content, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * 单个bean 解析
	 */
	public static <T> T getBean(String content, TypeReference<T> type) {
		T t = null;
		try {
			// A TypeReference carries generic arguments, such as a list of some bean type, that a
			// plain Class cannot express.
			t = JSON.parseObject(content, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * 集合 解析
	 */
	public static <T> List<T> getArray(String content, Class<T> clazz) {
		List<T> ts = null;
		try {
			ts = JSON.parseArray(content, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ts;
	}

	/**
	 * 对象 解析
	 */
	public static JSONObject getObject(String content) {
		JSONObject obj = null;
		try {
			obj = JSON.parseObject(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 数组 解析
	 */
	public static JSONArray getArray(String content) {
		JSONArray obj = null;
		try {
			obj = JSON.parseArray(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static int getIntValue(JSONObject obj, String key) {
		int result = 0;
		if (obj != null) {
			try {
				result = obj.getIntValue(key);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static int getIntValue(JSONObject obj, String key, int def) {
		int result = def;
		if (obj != null) {
			try {
				// fastjson's getIntValue returns 0 for a missing or null key, so def is kept only
				// when obj is null or the conversion throws.
				result = obj.getIntValue(key);
			} catch (Exception e) {
			}
		}
		return result;
	}
}

/*
 * Parses decimal integer strings, returning a fallback (0 in the one-argument form) for null,
 * empty or unparsable input.
 */
package com.mimelor.lolly.util;

import android.text.TextUtils;

public class IntegerUtil {
	
	/**
	 * 默认为0 
	 * @param strInt 
	 * @return 0,如果转换失败
	 */
	public static int format(String strInt) {
		return format(strInt, 0);
	}
	
	public static int format(String strInt, int def) {
		int intNum = def;
		if( !TextUtils.isEmpty(strInt)){
			try {
				// Any parse failure, such as "12a", " 12" or "3000000000" beyond int range, leaves
				// def in place.
				intNum = Integer.valueOf(strInt);
			} catch (Exception e) {
			}
		}
		return intNum;
	}
}

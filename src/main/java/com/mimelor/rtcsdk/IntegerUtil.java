/*
 * Parses a decimal int from a string, returning the default (0 in the one-argument form) when
 * empty or unparsable.
 */
package com.mimelor.rtcsdk;

import android.text.TextUtils;

public class IntegerUtil {
	public static int format(String intString){
		return format(intString,0);
	}

	public static int format(String intString,int defaultValue){
		int realInt = defaultValue;
		if(!TextUtils.isEmpty(intString)){
			try{
				realInt = Integer.valueOf(intString);
			}catch (Exception e){
			}
		}
		return realInt;
	}
}

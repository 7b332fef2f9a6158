/*
 * Parses decimal text to an int. It falls back to a default (0 unless one is given) when the text
 * is null, empty or not a valid int.
 */
package com.mimelor.rongcloud;

import android.text.TextUtils;

public class IntegerUtil {
    public static int format(String num){
        return format(num, 0);
    }

    public static int format(String num, int defInt){
        int intNum = defInt;
        if(!TextUtils.isEmpty(num)) {
            try{
                intNum = Integer.valueOf(num);
            }catch(Exception e){
            }
        }
        return intNum;
    }
}

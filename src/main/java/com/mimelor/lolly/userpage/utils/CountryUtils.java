/*
 * Looks up a country's name by its code in a JSON array stored as a raw resource, and reads and
 * parses the whole resource again on every call.
 */
package com.mimelor.lolly.userpage.utils;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mimelor.lolly.R;
import com.mimelor.lolly.util.FileUtils;

import java.io.InputStream;

public class CountryUtils {
    /**
     * 根据code获取对应国家
     *
     * @param mContext
     * @param ContryCode
     * @return 返回国家
     */
    public static String getCountryText(Activity mContext, String ContryCode) {
        String name = null;
        String code = null;
        try {
            // The raw file must hold a JSON array of objects, each with "code" and "name" string
            // fields.
            InputStream inputStream = mContext.getResources().openRawResource(R.raw.diallingcode);
            String json = FileUtils.readTextInputStream(inputStream);
            JSONArray jsonArray = JSON.parseArray(json);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                code = jsonObject.getString("code");
                name = jsonObject.getString("name");
                // The match is exact and case-sensitive, and the first matching entry is returned.
                if (code.equals(ContryCode)) {
                    return name;
                }
            }
        } catch (Exception e) {
            // Any failure while reading or parsing is printed, and the method then returns null,
            // just as when no entry matches.
            e.printStackTrace();
        }
       return null;
    }
}

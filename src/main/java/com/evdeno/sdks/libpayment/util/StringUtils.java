/*
 * Adds query parameters to a URL string using Android's Uri builder.
 */
package com.evdeno.sdks.libpayment.util;

import android.net.Uri;

import java.util.Map;

public class StringUtils {

    /**
     * Appends params to url's query string, encoded.
     */
    public static String addUrlParams(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Parameters are added in the map's iteration order after any that the url already has,
        // and values are encoded; a space, for example, becomes %20.
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}

/*
 * Two small helpers for building requests: one appends query pairs to a URL string, the other
 * copies a header set onto an OkHttp request builder.
 */
package com.mimelor.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public class HttpUtils {

    /**
     * Adds the query pairs to url, which may already end in "?" or hold a query; values are
     * URL-encoded as UTF-8.
     */
    public static String createUrlFromParams(String url, Map<String, List<String>> params) {
        StringBuilder sb = new StringBuilder(url);
        // 0 marks "no last character" for an empty url, so the separator check below never indexes
        // out of range.
        char last = url.isEmpty() ? 0 : url.charAt(url.length() - 1);
        String separator = url.indexOf('?') < 0 ? "?" : (last == '?' || last == '&') ? "" : "&";
        try {
            for (Map.Entry<String, List<String>> entry : params.entrySet()) {
                for (String value : entry.getValue()) {
                    sb.append(separator).append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
                    separator = "&";
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static Request.Builder appendHeaders(Request.Builder builder, Headers.Builder headers) {
        // headers(...) replaces every header already on the builder with the built set; it does
        // not merge them.
        return builder.headers(headers.build());
    }
}

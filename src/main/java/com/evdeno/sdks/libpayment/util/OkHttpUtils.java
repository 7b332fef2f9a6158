/*
 * Builds GET and form-encoded POST requests from ordered key/value lists and sends them
 * asynchronously through one shared OkHttp client, returning the Call so a caller can cancel it.
 * Both kinds pass the URL through addParams, which appends each pair as a query parameter, and
 * then go to enqueue.
 */
package com.evdeno.sdks.libpayment.util;

import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The payment library's own OkHttp client; calls are asynchronous and their callbacks run on
 * OkHttp's threads.
 */
public class OkHttpUtils {
    /**
     * One client serves every request, so all calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static Call get(String url, List<Map.Entry<String, String>> params, Callback callback) {
        return enqueue(new Request.Builder().url(addParams(url, params)).build(), callback);
    }

    /**
     * urlParams go in the query string, formParams in a form-encoded body.
     */
    public static Call post(String url, List<Map.Entry<String, String>> urlParams,
                            List<Map.Entry<String, String>> formParams, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        // An empty formParams list still sends a POST, with an empty form body.
        for (Map.Entry<String, String> param : formParams) {
            form.add(param.getKey(), param.getValue());
        }
        return enqueue(new Request.Builder().url(addParams(url, urlParams)).post(form.build()).build(), callback);
    }

    private static Call enqueue(Request request, Callback callback) {
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    private static HttpUrl addParams(String url, List<Map.Entry<String, String>> params) {
        // HttpUrl.get throws IllegalArgumentException on a malformed URL, so a bad url fails
        // before anything is queued. addQueryParameter appends rather than replaces, in list
        // order: [(a,1),(a,2)] gives ?a=1&a=2 after any query the url already had.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }
}

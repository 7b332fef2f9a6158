/*
 * Base of a fluent request builder. Subclasses decide the body and the final Request; this class
 * collects parameters, headers, tag and retry count. Each builder method returns this cast to R,
 * so chained calls keep the subclass type. getRawCall turns the current state into an OkHttp Call
 * by calling generateRequestBody and then generateRequest. A subclass may update url as a side
 * effect of that second step. execute(Callback) first stores the callback as the converter and
 * then hands the request to OkHttpCall.
 */
package com.mimelor.sdk.net.request;

import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.adapter.OkHttpCall;
import com.mimelor.sdk.net.base.Callback;
import com.mimelor.sdk.net.base.Converter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request under construction: URL, query or form parameters, headers and tag. R is the
 * concrete request type that the builder methods return.
 */
public abstract class CustomRequest<T, R extends CustomRequest> {

    /**
     * Parameters by name; a name may carry several values.
     */
    public static class HttpParams {
        /**
         * LinkedHashMap keeps parameters in first-added order; replacing a name's list keeps that
         * name at its original position.
         */
        public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    }

    /** The URL as given, with HttpManager's common parameters. */
    protected String BaseUrl;
    /** The URL actually requested, set when the request is built. */
    protected String url;
    protected Object tag;
    /**
     * Only stored here and returned by getRetryCount.
     */
    protected int retryCount;
    protected HttpParams params = new HttpParams();
    protected Headers.Builder headers = new Headers.Builder();
    /**
     * Null until execute(Callback) stores the callback in it.
     */
    protected Converter<T> converter;

    public CustomRequest(String url) {
        this.BaseUrl = url;
        this.url = url;
    }

    protected abstract RequestBody generateRequestBody();

    public abstract Request generateRequest(RequestBody requestBody);

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public R headers(String key, String value) {
        // set replaces any earlier value for the same header name instead of adding a second line.
        headers.set(key, value);
        return (R) this;
    }

    /**
     * A value replaces earlier values of the same name unless isReplace is given as false.
     */
    public R params(String key, String value, boolean... isReplace) {
        List<String> values = params.urlParamsMap.get(key);
        // A fresh list is made when the name is new, when no flag is passed, or when the flag is
        // true. Only an explicit false on an existing name appends. Example: params("k","a") then
        // params("k","b",false) gives k=[a,b]; a later params("k","c") leaves k=[c].
        if (values == null || isReplace.length == 0 || isReplace[0]) {
            values = new ArrayList<>();
            params.urlParamsMap.put(key, values);
        }
        values.add(value);
        return (R) this;
    }

    public R params(String key, long value, boolean... isReplace) {
        // The long is sent as its decimal text, e.g. 42 becomes "42".
        return params(key, String.valueOf(value), isReplace);
    }

    public R params(Map<String, String> map, boolean... isReplace) {
        // Each entry goes through the single-value overload with the same flag, so the map's
        // iteration order decides the order of new names.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params(entry.getKey(), entry.getValue(), isReplace);
        }
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    /**
     * A new OkHttp call for the current state of this request; each call can run only once.
     */
    public Call getRawCall() {
        // Builds a new Request from the current state on every call. For PostRequest this also
        // resets url, so getUrl afterwards shows what was last built.
        Request request = generateRequest(generateRequestBody());
        return HttpManager.getInstance().okHttp().newCall(request);
    }

    /**
     * Runs the request on OkHttp's threads; the callback converts the body and hears the result
     * on the main thread.
     */
    public void execute(Callback callback) {
        // The callback also serves as the converter; from here on getConverter returns it.
        this.converter = callback;
        new OkHttpCall<T>(this).execute(callback);
    }

    /**
     * Runs the request on the calling thread; the caller reads and closes the response.
     */
    public Response execute() throws IOException {
        // Each call builds a new Call, so calling this again sends the request again. IOExceptions
        // from OkHttp reach the caller unchanged.
        return getRawCall().execute();
    }
}

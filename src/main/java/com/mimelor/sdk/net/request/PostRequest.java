/*
 * The body is chosen at build time from whatever the builder methods stored, so they may be called
 * in any order before the request runs. A JSON string takes precedence over everything else.
 * Without JSON, the params become a URL-encoded form, or a multipart form once any file is added.
 * The URL is not extended with params here.
 */
package com.mimelor.sdk.net.request;

import com.mimelor.sdk.net.HttpUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST: parameters go in a form body, or a multipart body when a file is added; upJson sends a
 * JSON body instead. The URL keeps only HttpManager's common parameters.
 */
public class PostRequest<T> extends CustomRequest<T, PostRequest> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    /**
     * File parts follow insertion order; adding the same key again replaces the earlier file.
     */
    private final Map<String, File> fileParams = new LinkedHashMap<>();
    private String json;

    public PostRequest(String baseUrl) {
        super(baseUrl);
    }

    public PostRequest params(String key, File file) {
        fileParams.put(key, file);
        return this;
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    protected RequestBody generateRequestBody() {
        // Once JSON is set, params and files are both left out of the body.
        if (json != null) {
            return RequestBody.create(MEDIA_TYPE_JSON, json);
        }
        // With no files a plain form is enough; each value of a repeated name becomes its own
        // field, e.g. k=[a,b] gives k=a&k=b.
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                for (String value : entry.getValue()) {
                    form.add(entry.getKey(), value);
                }
            }
            return form.build();
        }
        // FORM makes the body multipart/form-data; text fields are added first, then the file
        // parts.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
            for (String value : entry.getValue()) {
                multipart.addFormDataPart(entry.getKey(), value);
            }
        }
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            File file = entry.getValue();
            // OkHttp reads the file only when the body is written. The part's filename is
            // File.getName(), e.g. /sdcard/a.png becomes "a.png".
            multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MEDIA_TYPE_STREAM, file));
        }
        return multipart.build();
    }

    public Request generateRequest(RequestBody requestBody) {
        // Resetting to BaseUrl on every build means the POST always goes to that URL, never with
        // params as a query.
        this.url = this.BaseUrl;
        // Headers are set first from this request's builder, then the body, URL and tag.
        return HttpUtils.appendHeaders(new Request.Builder(), this.headers).post(requestBody).url(this.url).tag(this.tag).build();
    }
}

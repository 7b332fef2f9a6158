/*
 * Builds a GET request with no body. The URL is rebuilt from the base URL and the URL parameters,
 * headers are appended, and the request is tagged.
 */
package com.mimelor.sdk.net.request;

import com.mimelor.sdk.net.HttpUtils;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest<T> extends CustomRequest<T, GetRequest<T>> {
    public GetRequest(String baseUrl) {
        super(baseUrl);
    }

    public GetRequest<T> retryCount(int retryCount) {
        return super.retryCount(1);
    }

    protected RequestBody generateRequestBody() {
        return null;
    }

    public Request generateRequest(RequestBody requestBody) {
        // The requestBody argument is ignored here.
        this.url =HttpUtils.createUrlFromParams(this.BaseUrl, this.params.urlParamsMap);
        return HttpUtils.appendHeaders(new okhttp3.Request.Builder(), this.headers).get().url(this.url).tag(this.tag).build();
    }
}

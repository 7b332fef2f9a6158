/*
 * Result of one request handed to callbacks. The success factory fills the body and raw response,
 * while the error factory fills the exception; both record the raw call and the CustomRequest.
 */
package com.mimelor.sdk.net.model;

import com.mimelor.sdk.net.request.CustomRequest;

import okhttp3.Call;
import okhttp3.Response;

public class HttpResponse<T> {
    protected CustomRequest httpRequest;

    public CustomRequest getHttpRequest() {
        return httpRequest;
    }

    public void setHttpRequest(CustomRequest httpRequest) {
        this.httpRequest = httpRequest;
    }

    public static <T> HttpResponse<T> success(T body, Call rawCall, Response rawResponse, CustomRequest httpRequest) {
        HttpResponse<T> httpResponse = new HttpResponse<>();
        httpResponse.setBody(body);
        httpResponse.setRawCall(rawCall);
        httpResponse.setRawResponse(rawResponse);
        httpResponse.setHttpRequest(httpRequest);
        return httpResponse;


    }

    public static <T> HttpResponse<T> error(Call rawCall, Throwable exception, CustomRequest request) {
        HttpResponse<T> httpResponse = new HttpResponse<>();
        httpResponse.setRawCall(rawCall);
        httpResponse.setException(exception);
        httpResponse.setHttpRequest(request);
        return httpResponse;
    }


    public int code() {
        // -1 marks a response built by error, which sets no raw response; otherwise this is the
        // HTTP status.
        return rawResponse == null ? -1 : rawResponse.code();

    }

    public String message() {
        return rawResponse == null ? null : rawResponse.message();
    }

    /**
     * Depends only on whether an exception was set, not on the HTTP status, so a 404 built through
     * success still returns true.
     */
    public boolean isSuccessful() {
        if (throwable == null) {
            return true;
        } else {
            return false;
        }
    }


    public void setBody(T body) {
        this.body = body;
    }

    public T body() {
        return this.body;
    }

    private T body;
    private Throwable throwable;

    public Throwable getException() {
        return throwable;
    }

    public void setException(Throwable exception) {
        this.throwable = exception;
    }

    private Call rawCall;
    private Response rawResponse;

    public Call getRawCall() {
        return rawCall;
    }

    public void setRawCall(Call rawCall) {
        this.rawCall = rawCall;
    }

    public Response getRawResponse() {
        return rawResponse;
    }

    public void setRawResponse(Response rawResponse) {
        this.rawResponse = rawResponse;
    }
}

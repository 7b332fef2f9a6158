/*
 * Contract for running one HTTP request blocking or queued, routing results to success,
 * coded-failure or error handlers, and exposing the underlying OkHttp call and its cancellation.
 */
package com.mimelor.sdk.net.policy;

import com.mimelor.sdk.net.base.Callback;
import com.mimelor.sdk.net.model.HttpResponse;

import okhttp3.Call;

public interface HttpPolicy<T> {
    void requestAsync(final Callback<T> callback);
    HttpResponse<T> requestSync();
    void onSuccess(final HttpResponse<T> response);
    void  failed(final HttpResponse<T> response,final int error_num);
    void onError(final HttpResponse<T> response);
    Call prepareRawCall() throws Throwable;
    void cancel();
    boolean isCanceled();
}

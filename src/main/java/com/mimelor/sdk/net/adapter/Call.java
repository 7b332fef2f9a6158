/*
 * Contract for a request run synchronously or through a Callback, with cancellation and cloning
 * for a fresh attempt.
 */
package com.mimelor.sdk.net.adapter;

import com.mimelor.sdk.net.base.Callback;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.net.request.CustomRequest;

public interface Call<T> {

    HttpResponse<T> execute() throws Exception;

    void execute(Callback<T> callback);

    void cancel();

    boolean isCanceled();

    Call<T> clone();

    CustomRequest getRequest();
}

/*
 * Receives a request's outcome: converted body on success, server error code, exception, or upload
 * progress.
 */
package com.mimelor.sdk.net.base;

import com.mimelor.sdk.net.model.HttpResponse;

public interface Callback<T> extends Converter<T> {
    void onSuccess(HttpResponse<T> output);

    void failed(HttpResponse<T> response, int errorcode);

    void exception(HttpResponse<T> response);

    void uploadProgress(float progress);
}

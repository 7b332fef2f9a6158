/*
 * Routes a parsed envelope by its code: 0 goes to success, 99 to the registered InvalidCallback,
 * and any other code to failed.
 */
package com.mimelor.sdk.net.callback;

import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

public abstract class CallBackEx<T> extends JsonCallback<T> {

    @Override
    public void onSuccess(HttpResponse<T> response) {
        // Requires T to parse into a BaseResponse; any other body type makes this cast throw.
        BaseResponse baseResponse = (BaseResponse) response.body();
        if (baseResponse.code == 0) {
            success(response.body());
        } else if (baseResponse.code == 99) {
            InvalidCallback invalidCallback = HttpManager.getInstance().getInvalidCallback();
            // With no callback registered, code 99 reaches neither success nor failed.
            if (invalidCallback != null) {
                invalidCallback.invalidCallback(99);
            }
        } else {
            failed(response, baseResponse.code);
        }
    }

    public abstract void success(T t);

}

/*
 * Adapts a CustomRequest to the Call interface by handing every operation to an OkhttpPolicy
 * created for that request.
 */
package com.mimelor.sdk.net.adapter;

import com.mimelor.sdk.net.base.Callback;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.net.policy.HttpPolicy;
import com.mimelor.sdk.net.policy.OkhttpPolicy;
import com.mimelor.sdk.net.request.CustomRequest;

public class OkHttpCall<T> implements Call<T> {

    private HttpPolicy<T> policy=null;
    private CustomRequest<T, ? extends CustomRequest> request;

    public OkHttpCall(CustomRequest<T, ? extends CustomRequest> request) {
        this.request = request;
       // Each instance owns its own policy, so clone, which builds a new OkHttpCall on the same
       // request, yields an independent policy with its own cancel state.
       policy=new OkhttpPolicy<>(request);

    }


    @Override
    public HttpResponse<T> execute() throws Exception {
        return policy.requestSync();
    }

    @Override
    public void execute(Callback<T> callback) {
        policy.requestAsync(callback);
    }

    @Override
    public void cancel() {
        policy.cancel();
    }

    @Override
    public boolean isCanceled() {
        return policy.isCanceled();
    }

    @Override
    public Call<T> clone() {
        return new OkHttpCall<>(request);
    }

    @Override
    public CustomRequest getRequest() {
        return request;
    }

}

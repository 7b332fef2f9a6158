/*
 * Runs the OkHttp call built by a CustomRequest, either blocking in requestSync or queued through
 * requestAsync, and converts successful bodies with the request's converter. Queued results are
 * sorted into success, coded failure or error and posted to the stored Callback through
 * HttpManager's delivery. The rawCall field is shared state: prepareRawCall creates it, each
 * timeout retry replaces it, and cancel and isCanceled read it. prepareRawCall must run before
 * requestSync or requestNetworkAsync so that rawCall is set; requestAsync does this itself before
 * enqueueing.
 */
package com.mimelor.sdk.net.policy;

import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.base.Callback;
import com.mimelor.sdk.net.callback.InvalidCallback;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;
import com.mimelor.sdk.net.request.CustomRequest;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Response;

public class OkhttpPolicy<T> implements HttpPolicy<T> {
    /**
     * Timeout retries made so far; it is updated from OkHttp callback threads, hence volatile, and
     * is not reset anywhere in this class.
     */
    protected volatile int currentRetryCount = 0;
    /**
     * Set by the first prepareRawCall so that only that call asks the request for a Call.
     */
    protected boolean executed;
    /**
     * Replaced with a fresh Call from the request on every timeout retry, because an OkHttp Call
     * can run only once.
     */
    protected Call rawCall;
    protected Callback<T> mCallback;
    protected CustomRequest<T, ? extends CustomRequest> request;
    /**
     * Set by cancel(); prepareRawCall and both retry paths check it, so a cancel made before a
     * call exists still takes effect.
     */
    protected volatile boolean canceled;
    public OkhttpPolicy(CustomRequest<T, ? extends CustomRequest> request) {
        this.request = request;
    }

    @Override
    public void requestAsync(final Callback<T> callback)
    {
        // Kept for onSuccess, failed and onError, which run later on the delivery.
        mCallback = callback;
        // Creating the call and reporting any setup exception both happen inside the posted
        // runnable, not on the caller's thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    prepareRawCall();
                } catch (Throwable t)
                {
                    // rawCall may still be null here if getRawCall itself threw.
                    HttpResponse<T> error = HttpResponse.error(rawCall, t, request);
                    mCallback.exception(error);
                    return;
                }
                // Reached only when prepareRawCall did not throw.
                requestNetworkAsync();
            }
        });
    }

    @Override
    public HttpResponse<T> requestSync() {
        HttpResponse<T> response;
        try {
            // Blocks the calling thread and relies on prepareRawCall having set rawCall.
            Response rawResponse = rawCall.execute();
            if (rawResponse.isSuccessful()) {
                try {
                    // A converter exception becomes an error response instead of propagating to
                    // the caller.
                    T body = request.getConverter().convertResponse(rawResponse);
                    response = HttpResponse.success(body, rawCall, rawResponse, request);
                } catch (Exception e) {
                    response = HttpResponse.error(rawCall, e, request);
                }
            } else {
                // The body will not be read, so the response is closed to release it.
                rawResponse.close();
                RuntimeException tr = new RuntimeException("network error! http response code is 404 or 5xx!");
                response = HttpResponse.error(rawCall, tr, request);
            }
        } catch (Exception e) {
            // Only timeouts are retried. With a retry count of 2, the first timeout moves the
            // counter 0→1 and retries, the second moves it 1→2 and retries, and the third fails
            // because 2 < 2 is false, which allows at most three attempts.
            if ((e instanceof SocketTimeoutException)&&this.currentRetryCount < this.request.getRetryCount()) {
                this.currentRetryCount++;
                this.rawCall = this.request.getRawCall();
                // When canceled, the new call is canceled and control falls through to return the
                // timeout as an error.
                if (this.canceled) {
                    this.rawCall.cancel();
                } else {
                    // Recursion runs the fresh call. Its result, or its own retry, becomes the
                    // result of this call.
                    return requestSync();
                }
            }
            response = HttpResponse.error(rawCall, e, request);
        }
        return response;
    }


    void requestNetworkAsync()
    {
        this.rawCall.enqueue(new okhttp3.Callback()
        {
            public void onFailure(Call call, IOException e) {
                // Same retry rule as requestSync, applied on the OkHttp callback thread.
                if ((e instanceof SocketTimeoutException)&&currentRetryCount < OkhttpPolicy.this.request.getRetryCount()) {
                    OkhttpPolicy.this.currentRetryCount =OkhttpPolicy.this.currentRetryCount+ 1;
                    rawCall = request.getRawCall();
                    // On this canceled path nothing is delivered to mCallback.
                    if (canceled) {
                        rawCall.cancel();
                    } else {
                        // The same callback object is enqueued again, so the retried call goes
                        // through identical handling.
                        rawCall.enqueue(this);
                    }
                } else if(!call.isCanceled()) {
                    HttpResponse<T> error = HttpResponse.error(call, e, request);
                    onError(error);
                }
            }

            public void onResponse(Call call, Response response) throws IOException
            {
                if(response.isSuccessful())
                {
                    try
                    {
                        T t = request.getConverter().convertResponse(response);
                        int errno;
                        // BaseResponse bodies carry an application code. Code 0 counts as success,
                        // and any other value, for example 3, goes to failed(httpResponse, 3).
                        if(t instanceof BaseResponse)
                        {
                            final BaseResponse baseResponse = (BaseResponse) t;
                            final HttpResponse<T> httpResponse = HttpResponse.success(t, call, response, request);
                            errno=baseResponse.code;
                            if(errno== 0)
                            {
                                onSuccess(httpResponse);
                            }
                            else
                            {
                                failed(httpResponse,errno);
                            }
                        }else{
                            HttpResponse<T> success = HttpResponse.success(t, call,response, request);
                            onSuccess(success);
                        }
                    } catch (Exception e)
                    {
                        // Converter exceptions end up here as errors.
                        HttpResponse<T> error = HttpResponse.error(call, e, request);
                        onError(error);
                    }
                }else
                {
                    // The HTTP status becomes the exception message, for example "500".
                    HttpResponse<T> error = HttpResponse.error(call, new RuntimeException(String.valueOf(response.code())), request);
                    response.close();
                    onError(error);
                }
            }
        });
    }

    protected void runOnUiThread(Runnable run)
    {
        // Every Callback invocation in this class goes through this post to HttpManager's
        // delivery.
        HttpManager.getInstance().getDelivery().post(run);
    }

    @Override
    public void onSuccess(final HttpResponse<T> success)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Exceptions thrown by the callback are caught and printed, so they do not
                    // escape into the delivery. failed and onError have no such guard.
                    mCallback.onSuccess(success);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void failed(final HttpResponse<T> error,final int code)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mCallback.failed(error,code);
                // After the per-request failed callback, code 99 is also passed to HttpManager's
                // InvalidCallback when one is registered.
                if (code == 99) {
                    InvalidCallback invalidCallback = HttpManager.getInstance().getInvalidCallback();
                    if (invalidCallback != null) {
                        invalidCallback.invalidCallback(99);
                    }
                }
            }
        });
    }

    @Override
    public void onError(final HttpResponse<T> error)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                mCallback.exception(error);
            }
        });
    }

    @Override
    public Call prepareRawCall() throws Throwable
    {
        // Only the first call creates the Call and returns it; every later call returns null.
        if (!this.executed)
        {
            this.executed = true;
            this.rawCall = this.request.getRawCall();
            if (this.canceled)
            {
                // Covers a cancel() that arrived before the call existed.
                this.rawCall.cancel();
            }
            return this.rawCall;
        }
        return null;
    }

    @Override
    public void cancel()
    {
        this.canceled = true;
        // rawCall is null when cancel precedes prepareRawCall; the flag alone then makes
        // prepareRawCall cancel the call it creates.
        if (this.rawCall != null) {
            this.rawCall.cancel();
        }
    }

    @Override
    public boolean isCanceled()
    {
        // Returns true when the flag is set, or when a current rawCall exists and OkHttp reports
        // it canceled; otherwise it returns false.
        boolean callCanceled = true;
        if (this.canceled) {
            return true;
        }
        // rawCall is read under this object's monitor.
        synchronized (this)
        {
            if (this.rawCall == null)
            {
                callCanceled = false;
            } else if (!this.rawCall.isCanceled())
            {
                callCanceled = false;
            }
        }
        return callCanceled;
    }
}

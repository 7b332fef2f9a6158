/*
 * Generic callback, annotated for the UI thread, that delivers either a typed response or a
 * failure.
 */
package com.ixnefen.pi_iroom;

import android.support.annotation.Keep;
import android.support.annotation.UiThread;

@Keep
@UiThread
public interface Callback<T> {
    void onResponse(T data);
    void onFailure(Throwable error);
}

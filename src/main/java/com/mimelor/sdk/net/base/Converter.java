/*
 * Turns a raw OkHttp Response into the caller's result type T.
 */
package com.mimelor.sdk.net.base;

import okhttp3.Response;

/**
 * 泛型转换接口。在得到OkHttp的响应之后会回调该接口。用于将服务器返回的JSON或者其他类型的数据转换成T
 */
public interface Converter<T> {
    T convertResponse(Response response) throws Exception;
}

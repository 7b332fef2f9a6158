/*
 * Server envelope: code selects the CallBackEx branch, and dataInfo holds the payload.
 */
package com.mimelor.sdk.net.model;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {
    public int code;
    public long timestmap;
    public T dataInfo;

}

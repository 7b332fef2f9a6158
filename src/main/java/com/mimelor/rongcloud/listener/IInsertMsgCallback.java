/*
 * Reports an insert result: a row id on success, else failure.
 */
package com.mimelor.rongcloud.listener;

public interface IInsertMsgCallback {
    void onSuccess(int rowid);
    void onFailed();
}
